/*
 * Lists news posts page by page and fetches the next page when the user scrolls to the end.
 * loadNewsPageOne fetches page 1 behind a blocking dialog and, if the result is non-empty, builds
 * the list, its adapter and a scroll listener. loadNews then fetches the page stored in page,
 * appends those posts and notifies the adapter. The loading flag is shared by the scroll listener
 * and every callback, so only one next-page request runs at a time; page advances after each
 * successful response. A first-page error shows a retry box, while a later-page error only shows a
 * toast and leaves the list in place.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetPostsCallBack;
import ir.welnetor.woocommerce.database_models.Post;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityNews extends BaseAppCompat {

    RecyclerView mRecyclerView;
    NewsAdapter adapter;
    /**
     * Starts empty so getItemCount works before the first load; replaced by a new list on page 1
     * and appended to after that.
     */
    List<Post> postList = new ArrayList<>();
    String getPostOneReqTag;
    String getPostsReqTag;
    LinearLayoutManager layoutManager;
    /**
     * Refreshed from the layout manager on each downward scroll and used to detect the end of the
     * list.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Next page to request. Page 1 is loaded separately, and every successful response, even an
     * empty one, moves this on by one.
     */
    private int page=1;
    /**
     * True while a next-page request is in flight; the scroll listener starts no other request
     * until a callback or the offline branch clears it.
     */
    private boolean loading = false;
    private MyProgressDialog myProgressDialog;

    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(message);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadNewsPageOne();

    }


    private void loadNewsPageOne() {
        ConnectionDetector cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            // The inline progress bar is hidden because the dialog covers the first load.
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت لیست محصولات...");
            // Page 1 is requested explicitly, whatever page holds; the success callback still
            // advances page, from 1 to 2 on the first success.
            getPostOneReqTag = RequestHandler.getPosts(this, 1, new GetPostsCallBack() {
                @Override
                public void onGetPostsSuccessAction(Post[] posts) {
                    loading = false;
                    page++;
                    stopProgressDialog();
                    // An empty first page leaves the RecyclerView with no adapter and no scroll
                    // listener, so scrolling never requests later pages.
                    if (posts != null && posts.length > 0) {
                        // A mutable copy is needed because loadNews later calls addAll, which the
                        // fixed-size Arrays.asList view would reject.
                        postList = new ArrayList<>(Arrays.asList(posts));
                        mRecyclerView = findViewById(R.id.recycler_view);
                        layoutManager = new LinearLayoutManager(ActivityNews.this);
                        mRecyclerView.setLayoutManager(layoutManager);
                        adapter = new NewsAdapter();
                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                // Only a downward scroll, where dy is positive, can trigger
                                // loading.
                                if (dy > 0) { //check for scroll down
                                    visibleItemCount = layoutManager.getChildCount();
                                    totalItemCount = layoutManager.getItemCount();
                                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                                    if (!loading) {
                                        // The end is reached when the items above the first
                                        // visible one plus those on screen cover the whole count:
                                        // with 10 items, the first visible at 6 and 4 on screen, 6
                                        // + 4 = 10 starts the next load.
                                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                            // Set before the request, so scroll events that arrive
                                            // while it runs are ignored.
                                            loading = true;
                                            loadNews();
                                        }
                                    }
                                }
                            }
                        });
                        mRecyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onGetPostsErrorAction(String error) {
                    loading = false;
                    stopProgressDialog();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    // The retry button repeats only the first-page load, which rebuilds the list
                    // if it succeeds.
                    findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    findViewById(R.id.box_error).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadNewsPageOne();
                        }
                    });
                }
            });
        } else {
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            findViewById(R.id.box_error).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadNewsPageOne();
                }
            });
        }
    }


    private void loadNews() {
        ConnectionDetector cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            // The inline progress bar shows while a later page loads and the loaded items stay
            // visible.
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            // This tag is stored in getPostOneReqTag, so onDestroy cancels this request through
            // that field.
            getPostOneReqTag = RequestHandler.getPosts(this, page, new GetPostsCallBack() {
                @Override
                public void onGetPostsSuccessAction(Post[] posts) {
                    findViewById(R.id.box_error).setVisibility(View.GONE);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    loading = false;
                    page++;
                    stopProgressDialog();
                    if (posts != null && posts.length > 0) {
                        // The new posts are appended to the same list the adapter reads; notifying
                        // the whole data set then redraws every row.
                        postList.addAll(Arrays.asList(posts));
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onGetPostsErrorAction(String error) {
                    loading = false;
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    findViewById(R.id.box_error).setVisibility(View.GONE);
                    Toast.makeText(ActivityNews.this, R.string.error, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // loading is cleared so a later scroll can retry the same page.
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            // As after a failed later page, the loaded items stay visible and a scroll retries.
            findViewById(R.id.box_error).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getPostOneReqTag != null) {
            AppController.getInstance().cancelPendingRequests(getPostOneReqTag);
        }
        if (getPostsReqTag != null) {
            AppController.getInstance().cancelPendingRequests(getPostsReqTag);
        }
        // A cancelled request calls back no more, so its dialog is closed here.
        stopProgressDialog();
    }


    private class NewsAdapter extends RecyclerView.Adapter<NewsViewHOlder> {
        @Override
        public NewsViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.row_news, parent, false);
            return new NewsViewHOlder(itemView);
        }

        @Override
        public void onBindViewHolder(NewsViewHOlder holder, int position) {
            final Post post = postList.get(position);
            holder.textViewTitle.setText(post.getTitle());
            // The content is HTML and is shown as styled text rather than raw markup.
            holder.textViewCaption.setText(Html.fromHtml(post.getContent()));
            holder.textViewDate.setText(post.getCreated_at());
            // The image is requested only when a small-image URL is present; otherwise a
            // recycled row's image and its pending load are cleared.
            if (post.getImages_small() != null) {
                Picasso.with(ActivityNews.this)
                        .load(post.getImages_small())
                        .into(holder.imageView);
            } else {
                Picasso.with(ActivityNews.this).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

            // A new listener on each bind captures this row's post, so a recycled holder opens the
            // post it currently shows.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNewsDetail.startNewInstance(ActivityNews.this, post);
                }
            });
        }


        @Override
        public int getItemCount() {
            return (null != postList ? postList.size() : 0);
        }
    }

    /**
     * Looks up its child views once at creation, so binding only sets their values.
     */
    private class NewsViewHOlder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewCaption;
        TextView textViewDate;
        ImageView imageView;
        View root;

        public NewsViewHOlder(View itemView) {
            super(itemView);
            this.textViewTitle = itemView.findViewById(R.id.title);
            this.textViewCaption = itemView.findViewById(R.id.tv_short_content);
            this.textViewDate = itemView.findViewById(R.id.date);
            this.imageView = itemView.findViewById(R.id.image);
            this.root = itemView.findViewById(R.id.root);
        }

    }

}
