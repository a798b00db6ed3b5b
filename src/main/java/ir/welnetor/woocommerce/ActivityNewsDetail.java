/*
 * Shows one news post. The post arrives either as a serialized "post" extra, as startNewInstance
 * sends it, or as a numeric id taken from the query of the link that opened the screen, which is
 * then fetched through RequestHandler.getPost. Both paths end in bindData, which fills the image,
 * the HTML body, the title, the date and the view count from mPost. mPost stays null until a
 * linked post has loaded, so the share button does nothing in that time. sharePost builds the
 * "/app?p=<id>" link that the link path here parses back into an id.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetPostCallBack;
import ir.welnetor.woocommerce.database_models.Post;

public class ActivityNewsDetail extends BaseAppCompat implements View.OnClickListener {
    WebView tvBody;
    TextView tvDate;
    TextView tvSeen;
    TextView tvTitle;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * The post on display, set from the extra or from the first server result. It is null while a
     * linked post is loading, or if the server returns none.
     */
    Post mPost;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_news);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_like).setOnClickListener(this);

        tvBody = findViewById(R.id.tv_body);
        tvDate = findViewById(R.id.tv_date);
        tvTitle = findViewById(R.id.tv_title);
        tvSeen = findViewById(R.id.tv_seen);

        // A "post" extra takes precedence; the link data is read only when there is no such extra.
        if (getIntent() != null) {
            if (getIntent().hasExtra("post")) {
                mPost = (Post) getIntent().getSerializableExtra("post");
                bindData();
            } else {
                if (getIntent().getData() != null) {
                    Log.e("~!~!@@getIntent().getData()", getIntent().getData().toString());
                    Log.e("~!~!@@getIntent().getData().getHost()", getIntent().getData().getHost());
                    Log.e("~!~!@@getIntent().getData().getPath()", getIntent().getData().getPath());
                    Log.e("~!~!@@getIntent().getData()", getIntent().getData().getScheme());
                }
                // The id is everything after the last '?' with all non-digits removed. For
                // example, ".../app?p=123" gives "p=123" and then 123, which is the link form that
                // sharePost builds. A query without a usable number closes the screen with an error.
                if (getIntent() != null && getIntent().getData() != null && getIntent().getData().toString().contains("?") && getIntent().getData().toString().substring(getIntent().getData().toString().lastIndexOf("?") + 1) != null) {
                    String query = getIntent().getData().toString().substring(getIntent().getData().toString().lastIndexOf("?") + 1);
                    String digits = query.replaceAll("[\\D]", "");
                    long postId;
                    try {
                        postId = Long.parseLong(digits);
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    loadPost(postId);
                } else {
                    Toast.makeText(this, "!intent.hasExtra(\"ad_id\") || intent.getStringExtra(\"ad_id\") == null", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Requires a non-null mPost and can run on either path. The image view is shown only when the
     * small image URL is non-null and is hidden otherwise, so no blank slot is left.
     */
    private void bindData() {
        if (mPost.getImages_small() != null) {
            findViewById(R.id.image).setVisibility(View.VISIBLE);
            Picasso.with(this).load(mPost.getImages_small()).into((ImageView) findViewById(R.id.image));
        } else {
            findViewById(R.id.image).setVisibility(View.GONE);
        }
        // Wraps the post HTML in a right-to-left body so the WebView lays the content out from the
        // right, and loads it with an empty base URL.
        String s = "<body dir=\"rtl\">\n" + mPost.getContent() + "</body>";
        tvBody.loadDataWithBaseURL("", s, "text/html", "UTF-8", "");

        tvTitle.setText(mPost.getTitle());
        tvDate.setText(mPost.getCreated_at());
        // The view count is padded with one space on each side.
        tvSeen.setText(" " + String.valueOf(mPost.getView_count()) + " ");
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        mCollapsingToolbarLayout.setTitleEnabled(false);
    }

    /**
     * When there is no connection, no request is sent and the screen closes with an error toast.
     * On success only the first post in the array is used. An empty array leaves the screen
     * unbound and mPost null, while an error callback closes the screen.
     */
    private void loadPost(long post_id) {
        if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        RequestHandler.getPost(this, post_id, new GetPostCallBack() {
            @Override
            public void onGetPostSuccessAction(Post[] result) {
                if (result.length > 0) {
                    mPost = result[0];
                    bindData();
                }
            }

            @Override
            public void onGetPostErrorAction(String error) {
                Toast.makeText(ActivityNewsDetail.this, R.string.error, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Starts the screen itself and also returns the intent it used. The post goes in as a
     * Serializable extra, which onCreate reads back with getSerializableExtra.
     */
    public static Intent startNewInstance(Context context, Post model) {

        Intent intent = new Intent(context, ActivityNewsDetail.class);
        intent.putExtra("post", model);
        context.startActivity(intent);
        return intent;
    }

    /**
     * The shared text is the title, a newline, and then the site URL plus "/app?p=" and the post
     * id. For id 42 that ends in "/app?p=42", and when onCreate opens such a link it strips the
     * query down to 42. The intent is sent through a chooser titled with share_using.
     */
    public static void sharePost(Context context, Post post) {
        String shareubject = post.getTitle();
        String shareBody = post.getTitle() + "\n" + context.getString(R.string.website_url_www) + "/app?p=" + post.getId() ;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_using)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_share:
                // Nothing to share while a linked post is still loading.
                if (mPost != null)
                    sharePost(this, mPost);
                break;
        }
    }
}
