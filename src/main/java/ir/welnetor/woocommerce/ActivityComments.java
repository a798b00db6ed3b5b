/*
 * Shows a product's comments in a list that fetches the next page from the server when scrolled to
 * its end, and posts a new comment from a form on the same screen. onCreate reads the product and
 * its id from the intent, wires the views and starts with page one. loadComments appends each
 * answered page to the comments list that the adapter reads, and the page and loading fields allow
 * one fetch at a time. Sending validates the form, fetches a nonce, submits with it, and on
 * success reloads from page one.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.welnetor.woocommerce.callback.GetCommentsCallBack;
import ir.welnetor.woocommerce.callback.GetNonceCallBack;
import ir.welnetor.woocommerce.callback.SubmitCommentCallBack;
import ir.welnetor.woocommerce.database_models.Comment;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

/**
 * A product's comments, page by page as the list scrolls, and a form that sends a new one.
 */
public class ActivityComments extends BaseAppCompat {

    /**
     * Only its title is used here; the requests go by productId.
     */
    Product mProduct;
    /**
     * Comes back as -1 when the intent lacks the extra, which makes onCreate finish the screen.
     */
    long productId;
    RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    CommentsAdapter adapter = new CommentsAdapter();
    /**
     * Backs the adapter: each page is appended here and getItemCount reads its size, so every
     * change must be followed by notifyDataSetChanged.
     */
    List<Comment> comments = new ArrayList<>();
    EditText inputName, inputEmail, inputComment;
    RatingBar ratingBar;
    /**
     * Tag of the most recent comments request; onDestroy cancels pending requests under it.
     */
    String getCommentsReqTag;
    /**
     * The next page to request; true while a page is being fetched.
     */
    private int page = 1;
    /**
     * Set just before a request and cleared in both callbacks; the scroll listener checks it so
     * scrolling during a fetch does not start a second one.
     */
    private boolean loading = false;
    /**
     * Created anew for each send and dismissed by whichever callback ends that send.
     */
    private MyProgressDialog myProgressDialog;

    public static void newInstance(Context context, Product product) {
        Intent intent = new Intent(context, ActivityComments.class);
        intent.putExtra("product", product);
        // SugarRecord's id does not travel with a serialized Product, so it goes on its own.
        intent.putExtra("product_id", product.getId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Both extras come from newInstance; without either the screen closes at once.
        mProduct = (Product) getIntent().getSerializableExtra("product");
        productId = getIntent().getLongExtra("product_id", -1);
        if (mProduct == null || productId == -1) {
            finish();
            return;
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(mProduct.getTitle());
        inputName = findViewById(R.id.input_name);
        inputEmail = findViewById(R.id.input_email);
        inputComment = findViewById(R.id.input_comment);
        ratingBar = findViewById(R.id.ratingbar);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent when any field fails; validate has already marked each failing
                // field.
                if (validate())
                    sendComment();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Loads the next page when a downward scroll reaches the end, that is when the rows on
        // screen plus the first visible position cover the whole count. Example: 10 items with 4
        // on screen from position 6 gives 4 + 6 = 10, so the next page is fetched. dy > 0 skips
        // upward scrolls and the zero-offset call after layout.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loading
                        && layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount())
                    loadComments();
            }
        });
        // The first page loads straight away; later pages come only from scrolling.
        loadCommentsPageOne();
    }

    /**
     * Resets the page, empties the list and tells the adapter before fetching, so old rows don't
     * stay on screen while page one loads.
     */
    private void loadCommentsPageOne() {
        page = 1;
        comments.clear();
        adapter.notifyDataSetChanged();
        loadComments();
    }

    /**
     * Without a network it shows the error box and returns before loading is set, so a later
     * scroll can try again.
     */
    private void loadComments() {
        if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            showError();
            return;
        }
        loading = true;
        findViewById(R.id.box_error).setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // The returned tag is kept for onDestroy.
        getCommentsReqTag = RequestHandler.getComments(this, productId, page, new GetCommentsCallBack() {
            @Override
            public void onGetCommentsSuccessAction(Comment[] newComments) {
                loading = false;
                // page advances only on success, so a failed page is the one asked for again by a
                // later scroll.
                page++;
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // A null array counts as an empty page; the no-result view shows only when nothing
                // at all has loaded.
                if (newComments != null)
                    comments.addAll(Arrays.asList(newComments));
                adapter.notifyDataSetChanged();
                findViewById(R.id.no_result).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onGetCommentsErrorAction(String errorMessage) {
                // Rows already loaded stay in the list; the error box offers a retry.
                loading = false;
                Toast.makeText(ActivityComments.this, errorMessage, Toast.LENGTH_LONG).show();
                showError();
            }
        });
    }

    /**
     * Hides the spinner and shows the error box; its try-again button restarts from page one,
     * dropping the rows already shown.
     */
    private void showError() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.box_error).setVisibility(View.VISIBLE);
        findViewById(R.id.box_error).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCommentsPageOne();
            }
        });
    }

    /**
     * Name, a valid e-mail address and the text are required; the rating is optional.
     */
    public boolean validate() {
        // Checks every field rather than stopping at the first, so all errors show at once.
        boolean valid = true;
        if (inputName.getText().toString().trim().isEmpty()) {
            inputName.setError(getString(R.string.enter_a_valid_name));
            valid = false;
        }
        // The address is trimmed before matching, and the same trimmed text is what sendComment
        // puts in the comment.
        if (!Patterns.EMAIL_ADDRESS.matcher(inputEmail.getText().toString().trim()).matches()) {
            inputEmail.setError(getString(R.string.enter_a_valid_email_address));
            valid = false;
        }
        if (TextUtils.isEmpty(inputComment.getText().toString().trim())) {
            inputComment.setError(getString(R.string.enter_your_comment));
            valid = false;
        }
        return valid;
    }

    /**
     * Sends in two requests, a nonce first and then the comment with it; the progress dialog is
     * dismissed on each of the three possible outcomes.
     */
    private void sendComment() {
        if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The rating is cut to a whole number, so 3.5 stars go as 3, and an untouched bar sends 0.
        final Comment comment = new Comment(inputName.getText().toString().trim(), inputEmail.getText().toString().trim(),
                inputComment.getText().toString().trim(), (int) ratingBar.getRating());
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage("در حال ارسال...");
        myProgressDialog.show();
        RequestHandler.getCommentsNonce(this, new GetNonceCallBack() {
            @Override
            public void onGetNonceSuccessAction(String nonce) {
                RequestHandler.SubmitComment(ActivityComments.this, nonce, productId, comment, new SubmitCommentCallBack() {
                    @Override
                    public void onSubmitCommentSuccessAction() {
                        myProgressDialog.dismiss();
                        Toast.makeText(ActivityComments.this, R.string.comment_sent, Toast.LENGTH_LONG).show();
                        // Name and e-mail stay filled for another comment; only the text and
                        // rating are cleared before the list restarts from page one.
                        inputComment.setText("");
                        ratingBar.setRating(0);
                        loadCommentsPageOne();
                    }

                    @Override
                    public void onSubmitCommentErrorAction(String errorMessage) {
                        myProgressDialog.dismiss();
                        Toast.makeText(ActivityComments.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onGetNonceErrorAction(String errorMessage) {
                myProgressDialog.dismiss();
                Toast.makeText(ActivityComments.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no page was ever requested, as when the connection check failed or onCreate
        // finished early.
        if (getCommentsReqTag != null)
            AppController.getInstance().cancelPendingRequests(getCommentsReqTag);
    }

    /**
     * Reads the activity's comments list on every bind and count, so it shows whatever that list
     * holds at that moment.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(getLayoutInflater().inflate(R.layout.row_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            Comment comment = comments.get(position);
            holder.tvAuthor.setText(comment.getAuthor());
            holder.tvContent.setText(comment.getContent());
            holder.ratingBar.setRating(comment.getRate());
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }

    /**
     * Caches the three views of a row; the row layout's title and description ids hold the author
     * and the text.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView tvAuthor, tvContent;
        RatingBar ratingBar;

        CommentViewHolder(View itemView) {
            super(itemView);
            tvAuthor = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_description);
            ratingBar = itemView.findViewById(R.id.ratingbar);
        }
    }
}
