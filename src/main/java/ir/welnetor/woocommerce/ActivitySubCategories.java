/*
 * Shows the products of one category, with that category's subcategories in a horizontal strip
 * above them. onCreate takes the parent id from the intent, or finishes if it is absent, and then
 * starts two independent requests: loadSubCategories and loadProductsPageOne. The first product
 * page builds the list's layout manager, adapter and scroll listener. Scrolling to the bottom
 * calls loadProducts, which appends the next page to productList. The fields page, loading,
 * showType, productList and mSelectedSort are shared by all the product callbacks. Choosing a
 * sort, or retrying after an error, restarts paging at page one, and onDestroy cancels any request
 * tag still held.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.welnetor.woocommerce.callback.GetCategoryCallBack;
import ir.welnetor.woocommerce.callback.GetProductsCallBack;
import ir.welnetor.woocommerce.database_models.Category;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.models.ThemeInfo;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * we need category id
 * and return a list of categories that have this category id as their parent id
 */
public class ActivitySubCategories extends BaseAppCompat {

    /**
     * Set once from the intent; the sort dialog reuses it to reload products for the same
     * category.
     */
    private long parentCategoryId;
    RecyclerView mRecyclerView, mRecyclerViewSubCategory;
    /**
     * Tags returned by RequestHandler, kept so that onDestroy can cancel the matching pending
     * requests; productsReqTag is also cancelled whenever page one is reloaded.
     */
    String categoryReqTag, productOneReqTag, productsReqTag;
    /**
     * Recomputed on each downward scroll from whichever layout manager matches showType, then
     * compared to decide whether the next page is requested.
     */
    int visibleItemCount,
            totalItemCount,
            pastVisibleItems;
    /**
     * Read by SubCategoryAdapter; it stays null until subcategories load, which gives that adapter
     * zero items.
     */
    Category[] mCategoryList;
    /**
     * Null until the first switch to grid; the scroll listener reads it only when showType is 1,
     * which is set in the same step that creates it.
     */
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager layoutManager;
    private ProductAdapter productAdapter;
    /**
     * Also selects the row layout in ProductAdapter.onCreateViewHolder.
     */
    int showType = 0;//linear=0 , grid2=1
    /**
     * Number of the next page to request: page one's success sets it to 2, and each later success
     * adds one, even when that page is empty.
     */
    private int page = 1;
    List<Product> productList = new ArrayList<>();
    String TAG = getClass().getSimpleName();
    /**
     * Blocks a second next-page request while one is pending; the scroll listener sets it, and
     * every product callback and offline branch clears it.
     */
    private boolean loading = false;
    private MyProgressDialog myProgressDialog;
    /**
     * Sent with every product request; the sort dialog preselects the radio button that matches
     * it.
     */
    private RequestHandler.SortItem mSelectedSort = RequestHandler.SortItem.NEWEST;
    private FloatingActionButton floatingActionButton;

    /**
     * A new dialog is created on each call and kept in the field, so stopProgressDialog and
     * onBackPressed act on the latest one; tapping outside it does not close it.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(message);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.show();
    }

    /**
     * Does nothing before any dialog has been shown.
     */
    private void stopProgressDialog() {

        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity_category);

        setupFilterButton();
        //1: receive parent category id from intent
        if (getIntent() != null & getIntent().getLongExtra("parent_category_id", -1) != -1) {
            parentCategoryId = getIntent().getLongExtra("parent_category_id", -1);

            //Parent category Name
            if (getIntent().hasExtra("parent_category_name") && getIntent().getStringExtra("parent_category_name") != null)
                ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("parent_category_name"));


            //2. load subcategories

            loadSubCategories(parentCategoryId);

            //3. load products of the parent category

            loadProductsPageOne(parentCategoryId);


        } else {
            finish();
        }

        setupFilterButton();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Switches the product list between one column and a two-column grid while keeping the
        // first visible row in view.
        findViewById(R.id.btn_show_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first visible row is read from the manager still attached, before it is replaced.
                int p = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (showType == 0) {
                    //change to list -> grid
                    showType = 1;
                    gridLayoutManager = new GridLayoutManager(ActivitySubCategories.this, 2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                } else if (showType == 1) {
                    //Change to grid -> list
                    showType = 0;
                    layoutManager = new LinearLayoutManager(ActivitySubCategories.this);
                    mRecyclerView.setLayoutManager(layoutManager);
                }
                // A fresh adapter makes the list create new view holders, and onCreateViewHolder
                // picks their layout from the updated showType; rows created for the old mode
                // would keep their old layout.
                productAdapter = new ProductAdapter();
                mRecyclerView.setAdapter(productAdapter);
                mRecyclerView.scrollToPosition(p);
            }
        });
    }

    /**
     * Wires the floating button to the sort dialog and tints it with the theme's primary color,
     * using a one-entry color list.
     */
    private void setupFilterButton() {

        findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        // The same view receives both the click listener and the tint.
        floatingActionButton = findViewById(R.id.btn_filter);
        floatingActionButton.setBackgroundTintList(new ColorStateList(new int[][]{{0}},
                new int[]{ThemeInfo.getPreferences(this).getPrimaryColorInt()}));
    }

    /**
     * Opens a sort picker; OK stores the chosen order and reloads from page one, while Cancel
     * leaves the order unchanged.
     */
    private void showSortDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("مرتب سازی بر اساس")
                .setView(R.layout.custom_layout_filter)
                .create();
        // The dialog is shown before its views are looked up, because AlertDialog installs its
        // content view only when it is first shown.
        dialog.show();
        // Because the dialog can't be cancelled, only the Cancel and OK views close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.cancelTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final RadioButton newestRadio = dialog.findViewById(R.id.rb_newest);
        final RadioButton oldestRadio = dialog.findViewById(R.id.rb_oldest);
        final RadioButton bestSellersRadio = dialog.findViewById(R.id.rb_best_sellers);
        final RadioButton mostExpensiveRadio = dialog.findViewById(R.id.rb_most_expensive);
        final RadioButton cheapestRadio = dialog.findViewById(R.id.rb_cheapest);

        // Presets the radio button that matches the current order, so confirming without a change
        // keeps it.
        switch (mSelectedSort) {
            case NEWEST:
                newestRadio.setChecked(true);
                break;
            case OLDEST:
                oldestRadio.setChecked(true);
                break;
            case BEST_SELLERS:
                bestSellersRadio.setChecked(true);
                break;
            case MOST_EXPENSIVE:
                mostExpensiveRadio.setChecked(true);
                break;
            case CHEAPEST:
                cheapestRadio.setChecked(true);
                break;
        }

        dialog.findViewById(R.id.okTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If no button is checked, mSelectedSort keeps its old value, but the list is
                // still reloaded.
                if (newestRadio.isChecked()) {
                    mSelectedSort = RequestHandler.SortItem.NEWEST;
                } else if (oldestRadio.isChecked()) {
                    mSelectedSort = RequestHandler.SortItem.OLDEST;
                } else if (bestSellersRadio.isChecked()) {
                    mSelectedSort = RequestHandler.SortItem.BEST_SELLERS;
                } else if (mostExpensiveRadio.isChecked()) {
                    mSelectedSort = RequestHandler.SortItem.MOST_EXPENSIVE;
                } else if (cheapestRadio.isChecked()) {
                    mSelectedSort = RequestHandler.SortItem.CHEAPEST;
                }

                loadProductsPageOne(parentCategoryId);
                dialog.dismiss();
            }
        });

        //set width and height

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Loads the children of parent_id into the horizontal strip, with a spinner while the request
     * is pending and an error box with a retry button on failure.
     */
    private void loadSubCategories(final long parent_id) {
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        // Offline, no request is sent and the error box offers the same retry.
        if (connectionDetector.isConnectingToInternet()) {

            findViewById(R.id.box_error_subcategories).setVisibility(View.GONE);
            findViewById(R.id.progress_bar_subcategories).setVisibility(View.VISIBLE);

            categoryReqTag = RequestHandler.getCategories(this, parent_id, new GetCategoryCallBack() {
                @Override
                public void onGetCategoriesSuccessAction(Category[] categories) {

                    findViewById(R.id.box_error_subcategories).setVisibility(View.GONE);
                    findViewById(R.id.progress_bar_subcategories).setVisibility(View.GONE);

                    // A null or empty result hides the whole strip, so a leaf category shows only
                    // products.
                    if (categories == null || categories.length == 0) {
                        findViewById(R.id.box_sub_categories).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.box_sub_categories).setVisibility(View.VISIBLE);
                        mCategoryList = categories;
                        mRecyclerViewSubCategory = findViewById(R.id.recycler_view_sub_category);
                        mRecyclerViewSubCategory.setHasFixedSize(true);
                        mRecyclerViewSubCategory.addItemDecoration(new HorizntalSpaceItemDecoration(ActivitySubCategories.this, (int) getResources().getDimension(R.dimen.dashboard_vertical_space)));
                        // The third argument reverses the layout, so the first category is placed
                        // at the far end of the strip.
                        LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(ActivitySubCategories.this, LinearLayoutManager.HORIZONTAL, true);
                        mRecyclerViewSubCategory.setLayoutManager(layoutManagerHorizontal);
                        mRecyclerViewSubCategory.setAdapter(new SubCategoryAdapter());
                    }
                }

                @Override
                public void onGetCategoriesErrorAction(String error) {
                    findViewById(R.id.box_sub_categories).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar_subcategories).setVisibility(View.GONE);

                    findViewById(R.id.box_error_subcategories).setVisibility(View.VISIBLE);
                    // setOnClickListener replaces any earlier retry listener, so repeated failures
                    // do not stack retries.
                    findViewById(R.id.box_error_subcategories).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadSubCategories(parent_id);
                        }
                    });
                }
            });
        } else {
            findViewById(R.id.box_sub_categories).setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();

            findViewById(R.id.progress_bar_subcategories).setVisibility(View.GONE);
            findViewById(R.id.box_error_subcategories).setVisibility(View.VISIBLE);
            findViewById(R.id.box_error_subcategories).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSubCategories(parent_id);
                }
            });
        }
    }

    /**
     * Restarts paging: it resets page, empties the list, cancels any next-page request still
     * pending under the previous sort, and fetches page 1 behind a blocking progress dialog.
     */
    private void loadProductsPageOne(final long categoryId) {
        page = 1;
        // A new list instance. ProductAdapter reads productList through the field and is told of
        // the replacement.
        productList = new ArrayList<>();
        // After a reload that returns no products, this notification is what clears the old rows,
        // since the success branch below is skipped.
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();
        // A next page of the previous sort that has not arrived yet is dropped.
        if (productsReqTag != null)
            AppController.getInstance().cancelPendingRequests(productsReqTag);
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingToInternet()) {
            findViewById(R.id.box_error_products).setVisibility(View.GONE);
            findViewById(R.id.progress_bar_products).setVisibility(View.GONE);

            showProgressDialog("در حال دریافت لیست محصولات...");
            productOneReqTag = RequestHandler.getProducts(this, 1, mSelectedSort, categoryId, new GetProductsCallBack() {
                @Override
                public void onGetProductsSuccessAction(Product[] products, String catTitle) {
                    stopProgressDialog();
                    // Sets page to 2, so the first scroll-triggered request asks for page 2.
                    page++;
                    loading = false;

                    // An empty first page leaves the list empty and the layout toggle hidden.
                    if (products != null && products.length != 0) {
                        ((TextView) findViewById(R.id.tv_title)).setText(catTitle);

                        findViewById(R.id.btn_show_type).setVisibility(View.VISIBLE);
                        productList.addAll(Arrays.asList(products));


                        mRecyclerView = findViewById(R.id.recycler_view);
                        mRecyclerView.setNestedScrollingEnabled(false);
                        // A reload starts again as a list, whatever the toggle showed before.
                        showType = 0;
                        // Each successful first page installs a new layout manager and adapter,
                        // replacing whatever the toggle had set.
                        layoutManager = new LinearLayoutManager(ActivitySubCategories.this);

                        mRecyclerView.setLayoutManager(layoutManager);

                        productAdapter = new ProductAdapter();

                        // Registered on each successful first page; it drives paging and hides or
                        // shows the filter button.
                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                if (dy > 0) //check for scroll down
                                {
                                    if (showType == 0) {
                                        visibleItemCount = layoutManager.getChildCount();
                                        totalItemCount = layoutManager.getItemCount();
                                        pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                                    } else {
                                        visibleItemCount = gridLayoutManager.getChildCount();
                                        totalItemCount = gridLayoutManager.getItemCount();
                                        pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                                    }

                                    if (!loading) {
                                        // Fires when the last item is on screen. For example, with
                                        // 10 items, the first visible at position 6 and 4 rows on
                                        // screen, 4 + 6 = 10 is at least 10, so page 2 is
                                        // requested.
                                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                            loading = true;
                                            loadProducts(categoryId);
                                        }
                                    }
                                }

                                // Scrolling down hides the filter button and scrolling up shows it
                                // again; each call runs only when the visibility would change.
                                if (dy > 0 && floatingActionButton.getVisibility() == View.VISIBLE) {
                                    floatingActionButton.hide();
                                } else if (dy < 0 && floatingActionButton.getVisibility() != View.VISIBLE) {
                                    floatingActionButton.show();
                                }
                            }
                        });

                        mRecyclerView.setAdapter(productAdapter);
                    }
                }

                // On failure, page stays as reset and the retry button reruns the whole first-page
                // load.
                @Override
                public void onGetProductsErrorAction(String error) {
                    stopProgressDialog();
                    loading = false;
                    findViewById(R.id.progress_bar_products).setVisibility(View.GONE);
                    findViewById(R.id.box_error_products).setVisibility(View.VISIBLE);
                    findViewById(R.id.box_error_products).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadProductsPageOne(categoryId);
                        }
                    });
                }
            });
        } else {
            // Offline, the list stays empty and the retry button repeats the first-page load.
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();

            findViewById(R.id.progress_bar_products).setVisibility(View.GONE);
            findViewById(R.id.box_error_products).setVisibility(View.VISIBLE);
            findViewById(R.id.box_error_products).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadProductsPageOne(categoryId);
                }
            });
        }
    }

    /**
     * Fetches the page numbered by page under the current sort and appends it to productList; it
     * runs only from the scroll listener, which sets loading beforehand.
     */
    private void loadProducts(final long categoryId) {
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingToInternet()) {
            findViewById(R.id.box_error_products).setVisibility(View.GONE);
            findViewById(R.id.progress_bar_products).setVisibility(View.VISIBLE);

            productsReqTag = RequestHandler.getProducts(this, page, mSelectedSort, categoryId, new GetProductsCallBack() {
                @Override
                public void onGetProductsSuccessAction(Product[] products, String catTitle) {
                    loading = false;
                    // The counter advances even for an empty page, so a later scroll to the bottom
                    // requests the page after it.
                    page++;

                    findViewById(R.id.progress_bar_products).setVisibility(View.GONE);
                    findViewById(R.id.box_error_products).setVisibility(View.GONE);

                    if (products == null || products.length == 0) {
                        //there is no more product
                        return;
                    }
                    productList.addAll(Arrays.asList(products));
                    // Refreshes the whole list, since the adapter reads productList directly.
                    productAdapter.notifyDataSetChanged();

                }

                @Override
                public void onGetProductsErrorAction(String error) {
                    // A failure leaves page unchanged, so the next scroll to the bottom requests
                    // the same page again.
                    loading = false;
                    Toast.makeText(ActivitySubCategories.this, R.string.error, Toast.LENGTH_LONG).show();

                    findViewById(R.id.progress_bar_products).setVisibility(View.GONE);
                    findViewById(R.id.box_error_products).setVisibility(View.GONE);

                }
            });
        } else {
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();

            findViewById(R.id.progress_bar_products).setVisibility(View.GONE);
            findViewById(R.id.box_error_products).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the activity's productList field at bind time, so it always shows the current list
     * instance.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductViewHOlder> {


        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // The layout is fixed when a holder is created; for that reason the toggle installs a
            // new adapter instead of only changing showType.
            if (showType == 1) {
                view = getLayoutInflater().inflate(R.layout.list_single_card_grid, parent, false);
            }
            if (showType == 0) {
                view = getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);

            }
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHOlder holder, int position) {
            Product product = productList.get(position);
            // A null entry is skipped, and its holder keeps whatever it showed before.
            if (product != null)
                holder.bind(product, ActivitySubCategories.this);
        }

        @Override
        public int getItemCount() {
            return productList == null ? 0 : productList.size();
        }
    }

    /**
     * Keeps the title view, and the root view for click handling.
     */
    private class SubCategoryViewHOlder extends RecyclerView.ViewHolder {
        TextView textView;
        View root;

        public SubCategoryViewHOlder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_cat_title);
            root = itemView;
        }
    }

    /**
     * Shows mCategoryList as rounded title chips.
     */
    private class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryViewHOlder> {

        @Override
        public SubCategoryViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_rounded_category, parent, false);
            return new SubCategoryViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(SubCategoryViewHOlder holder, int position) {
            // Copied to a final local so the click listener can capture it.
            final Category category = mCategoryList[position];
            holder.textView.setText(category.getTitle());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens another instance of this activity for the tapped subcategory, so
                    // deeper levels stack on the back stack.
                    start(ActivitySubCategories.this, category.getId(), category.getTitle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCategoryList == null ? 0 : mCategoryList.length;
        }
    }


    //static methods

    public static int dpToPx(Context context, int dp) {
        // Multiplies dp by the display density and rounds; for example, 8 dp at density 2.0 gives
        // 16 px.
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Builds the intent that onCreate expects; the name extra is added only when it is non-null,
     * which matches the hasExtra check there.
     */
    public static void start(Context context, long parentCategoryId, String category_name) {
        Intent intent = new Intent(context, ActivitySubCategories.class);
        intent.putExtra("parent_category_id", parentCategoryId);
        if (category_name != null)
            intent.putExtra("parent_category_name", category_name);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request whose tag is still held, so that its callback does not run against
        // this finished activity.
        super.onDestroy();
        if (categoryReqTag != null) {
            AppController.getInstance().cancelPendingRequests(categoryReqTag);
        }
        if (productOneReqTag != null) {
            AppController.getInstance().cancelPendingRequests(productOneReqTag);
        }
        if (productsReqTag != null) {
            AppController.getInstance().cancelPendingRequests(productsReqTag);
        }
    }

    @Override
    public void onBackPressed() {
        // While the progress dialog is showing, the activity is finished first, and then the
        // default back handling runs.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            finish();
        }
        super.onBackPressed();
    }
}
