/*
 * Shows the newest products as a scrolling list that loads further pages as the user reaches the
 * end. loadProductsPageOne fetches page one, replaces productList, attaches the adapter and
 * installs a scroll listener. That listener calls loadProducts, which requests the page held in
 * page and appends its products to the same list. The loading flag keeps only one next-page
 * request in flight, and the success, failure and offline paths of both loads clear it. A
 * swipe-to-refresh resets the scroll counters and starts again from page one, and onDestroy
 * cancels pending requests by their tags.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.welnetor.woocommerce.callback.GetProductsCallBack;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentLastProductList extends Fragment {

    private RecyclerView mRecyclerView;
    private ParentCategoryAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // 0 = vertical list, 1 = grid
    private int showType = 0;

    private LinearLayoutManager layoutManager;
    private GridLayoutManager gridLayoutManager;
    private View mRootView;
    /**
     * Tag of the latest next-page request; used to drop that request when page one is reloaded and
     * when the fragment is destroyed.
     */
    private String productsReqTag;
    /**
     * Tag of the latest page-one request, cancelled in onDestroy.
     */
    private String productOneReqTag;
    /**
     * Rows the adapter reads at bind time; replaced by a new list on each page-one load that
     * returns products and extended by later pages.
     */
    private List<Product> productList = new ArrayList<>();

    /**
     * Next page to ask for. A page-one success sets it to 2 and each later success adds one: after
     * page one it is 2, and loading page 2 makes it 3.
     */
    private int page = 1;
    private int visibleItemCount;
    private int pastVisibleItems;
    private int totalItemCount;

    /**
     * True from the moment the scroll listener starts a next-page request until that request ends,
     * so further scrolls do not start a second one.
     */
    private boolean loading = false;
    private MyProgressDialog myProgressDialog;

    public FragmentLastProductList() {
        // Required empty public constructor
    }

    /**
     * Opens a new dialog on each call; only the most recent one is held, so stopProgressDialog
     * dismisses that one.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(getActivity());
        myProgressDialog.setMessage(message);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.show();
    }

    /**
     * Also ends the swipe-refresh spinner, so a pull-to-refresh finishes on every outcome of a
     * page-one load.
     */
    private void stopProgressDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_last_product, container, false);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting the scroll counters; the page starts again from page 2
                        // once page one has loaded.
                        loading = false;
                        pastVisibleItems = 0;
                        visibleItemCount = 0;
                        totalItemCount = 0;
                        loadProductsPageOne();
                    }
                }
        );

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created here but attached only after page one returns products.
        adapter = new ParentCategoryAdapter();

        loadProductsPageOne();

        return mRootView;
    }

    private void loadProductsPageOne() {
        ConnectionDetector cd = new ConnectionDetector(getActivity());

        if (cd.isConnectingToInternet()) {
            // Page one uses the modal dialog, not the inline progress bar, which is kept for later
            // pages.
            mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
            mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت لیست محصولات...");
            // A later page of the list being replaced that has not arrived yet is dropped.
            if (productsReqTag != null)
                AppController.getInstance().cancelPendingRequests(productsReqTag);
            // Asks for page 1 sorted newest first; the returned tag lets onDestroy cancel it.
            productOneReqTag = RequestHandler.getProducts(getActivity(),1,RequestHandler.SortItem.NEWEST, new GetProductsCallBack() {
                @Override
                public void onGetProductsSuccessAction(Product[] products, String catTitle) {
                    stopProgressDialog();
                    // Page one has loaded, also after a refresh: the next request asks for page 2.
                    page = 2;
                    loading = false;
                    if(products!=null && products.length!=0 ) {
                        mRootView.findViewById(R.id.no_result).setVisibility(View.GONE);
                        // A new list replaces the old one, so a refresh drops pages loaded earlier
                        // rather than appending to them.
                        productList = new ArrayList<>(Arrays.asList(products));
                        // load the next page when the list is scrolled to its end; the listener
                        // of an earlier load is replaced, not kept beside it
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                // Only downward scrolls are checked, so upward scrolls and a dy of
                                // 0 never start a load.
                                if(dy > 0) {
                                    if (showType == 0) {
                                        visibleItemCount  = layoutManager.getChildCount();
                                        totalItemCount = layoutManager.getItemCount();
                                        pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                                    } else {
                                        visibleItemCount  = gridLayoutManager.getChildCount();
                                        totalItemCount = gridLayoutManager.getItemCount();
                                        pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                                    }
                                    // The end is reached when the visible rows reach the last
                                    // item: with 5 rows on screen, the first at position 15 and 20
                                    // items in all, 5 + 15 >= 20 starts the next page.
                                    if (loading==false && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                        loading = true;
                                        loadProducts();
                                    }
                                }
                            }
                        });
                        // Setting the adapter after the list is replaced binds every row from the
                        // new list.
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        // With no products, productList and the adapter are left as they were and
                        // no_result is shown.
                        mRootView.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGetProductsErrorAction(String error) {
                    stopProgressDialog();
                    loading = false;
                    mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    // Each failure sets a fresh retry listener on the button, replacing the one
                    // set before.
                    mRootView.findViewById(R.id.box_error).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadProductsPageOne();
                        }
                    });
                }
            });
        } else {
            // Offline: closes any dialog from an earlier load and stops the refresh spinner, then
            // shows the error box with a retry button.
            stopProgressDialog();
            loading = false;
            Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.box_error).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadProductsPageOne();
                }
            });
        }
    }

    /**
     * Fetches the page held in page and appends it to productList; called from the scroll listener
     * after it has set loading.
     */
    private void loadProducts() {
        ConnectionDetector cd = new ConnectionDetector(getActivity());

        if (cd.isConnectingToInternet()) {
            mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
            // Later pages show the inline progress bar rather than a dialog.
            mRootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            productsReqTag = RequestHandler.getProducts(getActivity(),page,RequestHandler.SortItem.NEWEST, new GetProductsCallBack() {
                @Override
                public void onGetProductsSuccessAction(Product[] products, String catTitle) {
                    loading = false;
                    // page advances after any success, also when the page came back empty.
                    page++;
                    mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
                    if(products!=null && products.length!=0 ) {
                        productList.addAll(Arrays.asList(products));
                        // notifyDataSetChanged rebinds all rows, including those already shown.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onGetProductsErrorAction(String error) {
                    // page is not advanced here, so the next scroll to the end asks for the same
                    // page again.
                    loading = false;
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
                }
            });
        } else {
            // Offline during paging shows only a toast; the error box stays hidden so the rows
            // already loaded remain in view.
            loading = false;
            Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        // Cancels whichever requests are still pending before the fragment goes away.
        if (productOneReqTag != null) {
            AppController.getInstance().cancelPendingRequests(productOneReqTag);
        }

        if (productsReqTag != null) {
            AppController.getInstance().cancelPendingRequests(productsReqTag);
        }

        super.onDestroy();
    }

    /**
     * Inflates a grid card when showType is 1 and a horizontal row when it is 0, and hands each
     * product to ProductViewHOlder.bind.
     */
    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {

        @Override
        public ProductViewHOlder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            View view = null;
            if (showType==1) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_single_card_grid, parent, false);
            }
            if (showType==0) {
                view = getActivity().getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            }

            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(final ProductViewHOlder holder, final int position) {

            Product product = productList.get(position);
            // A null entry leaves the holder as it was last bound.
            if (product == null)
                return;

            holder.bind(product,getActivity());
        }

        @Override
        public int getItemCount() {
            // Counts as empty while productList is null.
            return productList == null ? 0 : productList.size();
        }
    }

}
