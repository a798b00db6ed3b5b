/*
 * Shows the newest products in a list that loads more pages as the user scrolls, and switches
 * between a one-column list and a two-column grid. loadProductsPageOne fetches page 1 behind a
 * blocking dialog, then installs a scroll listener and attaches the adapter. Later pages come from
 * loadProducts, which the listener triggers; they are appended to productList and shown with a
 * refresh in place. The page counter and the loading flag are shared by both loaders and the
 * listener: page moves on after each successful reply, and loading keeps the listener from
 * starting another page while one is in flight. Pending requests are cancelled by their tags when
 * the screen is destroyed.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.welnetor.woocommerce.callback.GetProductsCallBack;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityLastProductList extends BaseAppCompat {

    RecyclerView mRecyclerView;
    ParentCategoryAdapter adapter;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * showType also chooses which row layout the adapter inflates and which layout manager the
     * scroll listener reads.
     */
    int showType = 0;//0-list & 1-grid
    private MyProgressDialog myProgressDialog;
    /**
     * All pages share this list. The adapter reads it directly, so appending to it and calling
     * notifyDataSetChanged is enough to show new items.
     */
    List<Product> productList = new ArrayList<>();
    /**
     * Next page to request. It starts at 1, becomes 2 after page one succeeds, and grows by one on
     * each later success, even when that reply is empty.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * These three fields are scratch values that the scroll listener overwrites on every downward
     * scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisibleItems;
    // Request tags
    String productsReqTag, productOneReqTag;

    /**
     * setCanceledOnTouchOutside(false) keeps a tap outside the dialog from closing it while a page
     * loads.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(message);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.drawer_item_last);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_show_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first visible row is read from the manager still attached, before it is replaced.
                int p = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // 0 switches to a two-column grid and 1 switches back to a single-column list; any
                // other value changes no manager.
                if (showType == 0) {
                    showType = 1;
                    gridLayoutManager = new GridLayoutManager(ActivityLastProductList.this, 2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                } else if (showType == 1) {
                    showType = 0;
                    layoutManager = new LinearLayoutManager(ActivityLastProductList.this);
                    mRecyclerView.setLayoutManager(layoutManager);
                }
                // A new adapter is needed because onCreateViewHolder picks the layout from
                // showType, and holders already created keep the old layout. scrollToPosition then
                // restores the spot: with p = 7, the new layout shows item 7 near the top.
                adapter = new ParentCategoryAdapter();
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.scrollToPosition(p);
            }
        });
        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created here but attached only after page one arrives.
        adapter = new ParentCategoryAdapter();
        loadProductsPageOne();
    }

    private void loadProductsPageOne() {
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            // The error box and the footer progress bar are hidden because the blocking dialog
            // shows progress for the first page.
            findViewById(R.id.box_error).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت لیست محصولات...");
            // Page 1 is requested directly rather than through page; the tag is kept so onDestroy
            // can cancel the request.
            productOneReqTag = RequestHandler.getProducts(this, 1, RequestHandler.SortItem.NEWEST,
                    new GetProductsCallBack() {
                        @Override
                        public void onGetProductsSuccessAction(Product[] products, String catTitle) {
                            stopProgressDialog();
                            // After the first page succeeds, page goes from 1 to 2, so the first
                            // scroll-triggered load asks for page 2.
                            page++;
                            loading = false;
                            // An empty first page shows the no-result view and returns before the
                            // scroll listener is added or the adapter attached.
                            if (products == null || products.length == 0) {
                                findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                                return;
                            }
                            findViewById(R.id.no_result).setVisibility(View.GONE);
                            findViewById(R.id.btn_show_type).setVisibility(View.VISIBLE);
                            productList.addAll(Arrays.asList(products));
                            // Next-page check with a worked case: 10 items, 4 rows on screen,
                            // first visible row 6 gives 4 + 6 = 10 >= 10, so the next page loads.
                            // Only downward scrolls (dy > 0) are checked.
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
                                        // loading is set true before the request starts, so
                                        // further scroll events skip the check until a callback
                                        // resets it.
                                        if (!loading) {
                                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                                loading = true;
                                                loadProducts();
                                            }
                                        }
                                    }
                                }
                            });
                            // Attached only now, once productList holds page one.
                            mRecyclerView.setAdapter(adapter);
                        }

                        @Override
                        public void onGetProductsErrorAction(String error) {
                            stopProgressDialog();
                            loading = false;
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                            // Try again restarts from page one through the same dialog path.
                            findViewById(R.id.box_error).findViewById(R.id.btn_try_again)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            loadProductsPageOne();
                                        }
                                    });
                        }
                    });
        } else {
            // With no connection, a toast appears and the error box is shown with a retry button
            // that calls this method again.
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            findViewById(R.id.box_error).findViewById(R.id.btn_try_again)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadProductsPageOne();
                        }
                    });
        }
    }

    /**
     * Loads the page held in page, showing the small footer progress bar instead of the blocking
     * dialog.
     */
    private void loadProducts() {
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            productsReqTag = RequestHandler.getProducts(this, page, RequestHandler.SortItem.NEWEST,
                    new GetProductsCallBack() {
                        @Override
                        public void onGetProductsSuccessAction(Product[] products, String catTitle) {
                            loading = false;
                            page++;
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            findViewById(R.id.box_error).setVisibility(View.GONE);
                            // An empty reply appends nothing, but page was already advanced above,
                            // so the next scroll asks for the following page.
                            if (products == null || products.length == 0) {
                                return;
                            }
                            productList.addAll(Arrays.asList(products));
                            // A full refresh is used, so every visible row rebinds against the
                            // longer list.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onGetProductsErrorAction(String error) {
                            loading = false;
                            Toast.makeText(ActivityLastProductList.this, R.string.error, Toast.LENGTH_LONG).show();
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            // On failure only a toast appears and the error box stays hidden. page
                            // has not advanced, so the next downward scroll past the end retries
                            // the same page.
                            findViewById(R.id.box_error).setVisibility(View.GONE);
                        }
                    });
        } else {
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            findViewById(R.id.box_error).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each tag is set only once its request has been sent, so a null tag means there is
        // nothing to cancel.
        if (productOneReqTag != null)
            AppController.getInstance().cancelPendingRequests(productOneReqTag);
        if (productsReqTag != null)
            AppController.getInstance().cancelPendingRequests(productsReqTag);
        // A cancelled request calls back no more, so its dialog is closed here.
        stopProgressDialog();
    }

    /**
     * Reads the outer productList and showType directly, so it holds no data of its own.
     */
    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {

        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // The layout follows showType: 1 inflates the grid card and 0 inflates the horizontal
            // row.
            if (showType == 1)
                view = getLayoutInflater().inflate(R.layout.list_single_card_grid, parent, false);
            if (showType == 0)
                view = getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHOlder holder, int position) {
            Product product = productList.get(position);
            // A null entry is skipped, and the holder keeps whatever it showed before.
            if (product != null)
                holder.bind(product, ActivityLastProductList.this);
        }

        @Override
        public int getItemCount() {
            // A null productList is treated as zero items.
            return productList == null ? 0 : productList.size();
        }
    }
}
