/*
 * Fetches the product categories from the server and lists each one, with its title and icon, in a
 * vertically spaced RecyclerView. onCreate sets up the back button, the spacing and a linear
 * layout, then calls reloadFromServer. That method checks connectivity, shows a progress dialog
 * and starts the request, keeping its tag so onDestroy can cancel it. A successful answer replaces
 * mCategoryList and attaches a new adapter. Tapping a row opens ActivitySubCategories for that
 * category.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetCategoryCallBack;
import ir.welnetor.woocommerce.database_models.Category;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

public class ActivityCategories extends BaseAppCompat {
    RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private ParentCategoryAdapter adapter;
    /**
     * Stays null until the first successful response; the adapter then indexes straight into this
     * array.
     */
    Category[] mCategoryList;

    private String categoriesReqTag;
    private MyProgressDialog myProgressDialog;

    public void showProgressDialog(String msg) {
        // Each call replaces the reference, so only the most recent dialog can be dismissed
        // through stopProgressDialog.
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(msg);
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
        setContentView(R.layout.activity_category);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        // The gap between rows is read from the category_horizontal_space dimension and passed to
        // VerticalSpaceItemDecoration.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.category_horizontal_space)));
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        reloadFromServer();
    }

    public void reloadFromServer() {
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        // When offline, nothing is requested, and the error box offers a retry that runs this
        // check again.
        if (connectionDetector.isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت...");

            categoriesReqTag = RequestHandler.getCategories(this, -1, new GetCategoryCallBack() {
                @Override
                public void onGetCategoriesSuccessAction(Category[] categories) {
                    findViewById(R.id.box_error).setVisibility(View.GONE);
                    stopProgressDialog();

                    mCategoryList = categories;
                    // A new adapter is attached on each success, so a retry rebuilds every row
                    // from the new array.
                    adapter = new ParentCategoryAdapter();
                    mRecyclerView.setAdapter(adapter);
                }

                @Override
                public void onGetCategoriesErrorAction(String err) {
                    stopProgressDialog();
                    findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    // The retry button re-enters reloadFromServer, which hides the error box again
                    // before the new request.
                    findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reloadFromServer();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadFromServer();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (categoriesReqTag != null) {
            AppController.getInstance().cancelPendingRequests(categoriesReqTag);
        }
        // A cancelled request calls back no more, so its dialog is closed here.
        stopProgressDialog();
    }

    /**
     * Keeps the row's icon, title and root view found once, so binding does not look them up
     * again.
     */
    private class ParentCategoryViewHOlder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        View root;

        public ParentCategoryViewHOlder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_cat_icon);
            textView = itemView.findViewById(R.id.tv_cat_title);
            root = itemView;
        }
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ParentCategoryViewHOlder> {
        @Override
        public ParentCategoryViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_category, parent, false);
            return new ParentCategoryViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ParentCategoryViewHOlder holder, int position) {
            final Category category = mCategoryList[position];
            holder.textView.setText(category.getTitle());
            // Each bind starts its own icon load into the holder's image view.
            Picasso.with(ActivityCategories.this).load(category.getIconUrl()).into(holder.imageView);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category id and title are passed so the next screen can show that
                    // category's children under its name.
                    ActivitySubCategories.start(ActivityCategories.this, category.getId(), category.getTitle());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Rows appear only after a successful load; until then the count is 0.
            return mCategoryList == null ? 0 : mCategoryList.length;
        }
    }
}
