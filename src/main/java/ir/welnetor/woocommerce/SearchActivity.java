/*
 * Searches products by the SearchView query and a chosen sort order, and shows them as a
 * one-column list or a two-column grid that loads further pages as the user scrolls down.
 * loadProductsPageOne starts each search: it resets page, scroll counters and productList, cancels
 * any pending next-page request, and on success builds a fresh list layout, adapter and scroll
 * listener. That scroll listener calls loadProducts once the end is reached, which appends the
 * next page. productList, page, loading, showType and the two layout managers are shared by the
 * callbacks and the adapter. Request tags are kept so that onDestroy can cancel the requests.
 */
package ir.welnetor.woocommerce;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import com.orm.SugarRecord;

import ir.welnetor.woocommerce.callback.GetProductsCallBack;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.models.ThemeInfo;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseAppCompat {

    private RecyclerView mRecyclerView;
    private ParentCategoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private GridLayoutManager gridLayoutManager;
    private List<Product> productList  = new ArrayList<>();
    private MyProgressDialog myProgressDialog;

    /**
     * 0 shows a one-column list of row_horiz_product rows and 1 a two-column grid of
     * list_single_card_grid cards. The toggle button flips it, and each successful first-page
     * search resets it to 0.
     */
    private int showType = 0;
    /**
     * Tag of the latest next-page request; it is cancelled when a new search starts and in
     * onDestroy.
     */
    private String productsReqTag;
    /**
     * Tag of the latest first-page request, cancelled in onDestroy.
     */
    private String productOneReqTag;
    /**
     * Next page number to request: reset to 1 for a new search and raised after each successful
     * response, including an empty one.
     */
    private int page = 1;
    /**
     * True while a next-page request is in flight. It blocks further scroll-triggered loads and
     * query submissions until a response, an error or the offline check clears it.
     */
    private boolean loading = false;
    private FloatingActionButton floatingActionButton;

    /**
     * Kept across searches and sent with every request, whether first page or later.
     */
    private RequestHandler.SortItem mSelectedSort = RequestHandler.SortItem.NEWEST;
    private SearchView mSearchView;

    /**
     * Creates a new dialog on each call, and only the newest is held for stopProgressDialog to
     * dismiss.
     */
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

    /**
     * The filter button opens the sort dialog and is tinted with the theme's primary colour. The
     * same view is kept as floatingActionButton so the scroll listener can hide and show it.
     */
    private void setupFilterButton(){
        findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        floatingActionButton = findViewById(R.id.btn_filter);

        floatingActionButton.setBackgroundTintList( new ColorStateList(
                new int[][]{new int[]{0}},new int[]{
                ThemeInfo.getPreferences(SearchActivity.this).getPrimaryColorInt()
        }));
    }

    private void showSortDialog()
    {
        final AlertDialog dialog = new AlertDialog.Builder(SearchActivity.this)
                .setTitle("مرتب سازی بر اساس")
                .setView(R.layout.custom_layout_filter)
                .create();
        // The dialog is shown before its child views are looked up, because the custom layout
        // given by resource id is only installed once the dialog is shown.
        dialog.show();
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

        // Pre-checks the radio for the current sort, so pressing OK without a change keeps that
        // sort.
        switch (mSelectedSort){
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
                // If no radio is checked the previous sort stays; either way the search restarts
                // from page one with the current query.
                if(newestRadio.isChecked()){
                    mSelectedSort = RequestHandler.SortItem.NEWEST;
                }else if(oldestRadio.isChecked()){
                    mSelectedSort = RequestHandler.SortItem.OLDEST;
                }else if(bestSellersRadio.isChecked()){
                    mSelectedSort = RequestHandler.SortItem.BEST_SELLERS;
                }else if(mostExpensiveRadio.isChecked()){
                    mSelectedSort = RequestHandler.SortItem.MOST_EXPENSIVE;
                }else if(cheapestRadio.isChecked()){
                    mSelectedSort = RequestHandler.SortItem.CHEAPEST;
                }

                loadProductsPageOne();
                dialog.dismiss();
            }
        });
        // The window attributes are changed after show, once the dialog's window has its shown
        // size to override.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /**
     * Scroll measurements read by the scroll listener and reset to zero for each new search.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setupFilterButton();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.root).setBackgroundColor(ThemeInfo.getPreferences(this).getPrimaryColorInt());

        mSearchView = findViewById(R.id.searchView);
        mSearchView.setQueryHint(getString(R.string.menu_search));
        // Not iconified, so the query field is open from the start.
        mSearchView.setIconifiedByDefault(false);
        // The handler reads mRecyclerView only when clicked, after onCreate has assigned it below.
        findViewById(R.id.btn_show_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first visible row is read from the manager still attached, before it is replaced.
                int  i = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // The toggle swaps both the layout manager and the adapter. A new adapter drops
                // holders inflated with the other row layout, so onCreateViewHolder inflates rows
                // for the new showType. Row i is then scrolled back into view; for example, row 12
                // of the list is scrolled to in the grid.
                if(showType ==0){
                    showType = 1;
                    gridLayoutManager = new GridLayoutManager(SearchActivity.this , 2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);

                }else if(showType == 1){
                    showType = 0;
                    layoutManager = new LinearLayoutManager(SearchActivity.this);
                    mRecyclerView.setLayoutManager(layoutManager);
                }

                adapter = new ParentCategoryAdapter();
                mRecyclerView.setAdapter(adapter);

                mRecyclerView.scrollToPosition(i);
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submission is ignored while a next page is loading and for an empty query.
                // Returning false leaves the SearchView's default submit handling in place.
                if (!loading && s!=null && s.length() >= 1)
                    loadProductsPageOne();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone starts no search.
                return false;
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Initializing Linear Layout Manager
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new ParentCategoryAdapter();
        mRecyclerView.setAdapter(adapter);

        // Runs a first search right away with whatever query the view holds and the default newest
        // sort.
        loadProductsPageOne();
    }

    /**
     * Replaces the list with every stored Product row rather than search results, then refreshes
     * the rows and the no-result view.
     */
    public void reloadFromDatabase() {
        productList = SugarRecord.listAll(Product.class);
        adapter.notifyAdapterDataSetChanged();
    }

    private void loadProductsPageOne() {
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت لیست محصولات...");
            // The success handler moves page to 2, so the first scroll-triggered load asks for the
            // second page.
            page = 1;
            pastVisibleItems = 0;
            visibleItemCount = 0;
            totalItemCount = 0;
            // The adapter reads productList on every call, so after notifyDataSetChanged it sees
            // the new empty list and the screen clears before the results arrive.
            productList = new ArrayList<>();
            adapter.notifyDataSetChanged();
            // A next page of the previous search that has not arrived yet is dropped.
            if (productsReqTag != null)
                AppController.getInstance().cancelPendingRequests(productsReqTag);
            productOneReqTag = RequestHandler.getProducts(this, page, mSelectedSort, mSearchView.getQuery().toString(),
                    new GetProductsCallBack() {
                        @Override
                        public void onGetProductsSuccessAction(Product[] products,
                                                               String categoryName) {
                            page++;
                            loading = false;

                            stopProgressDialog();
                            if (products != null && products.length != 0) {
                                findViewById(R.id.no_result).setVisibility(View.GONE);
                                findViewById(R.id.btn_show_type).setVisibility(View.VISIBLE);

                                // Results are appended to the list that was emptied when this
                                // search started.
                                productList.addAll(Arrays.asList(products));

                                mRecyclerView = findViewById(R.id.recycler_view);
                                mRecyclerView.setNestedScrollingEnabled(false);

                                // Initializing Linear Layout Manager; a new search starts again as a list
                                showType = 0;
                                layoutManager = new LinearLayoutManager(SearchActivity.this);
                                mRecyclerView.setLayoutManager(layoutManager);

                                // The new adapter is attached only after the scroll listener has
                                // been added.
                                adapter = new ParentCategoryAdapter();

                                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        // Only downward scrolls check for more pages. The manager
                                        // read matches showType because the toggle swaps managers.
                                        if (dy > 0)
                                        {
                                            if(showType==0){
                                                visibleItemCount = layoutManager.getChildCount();
                                                totalItemCount = layoutManager.getItemCount();
                                                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                                            }else {
                                                visibleItemCount = gridLayoutManager.getChildCount();
                                                totalItemCount = gridLayoutManager.getItemCount();
                                                pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                                            }




                                            if (!loading){
                                                Log.d("~!~!visibleItemCount", "" + visibleItemCount);
                                                Log.d("~!~!pastVisibleItems", "" + pastVisibleItems);
                                                Log.d("~!~!totalItemCount", "" + totalItemCount);

                                                // load the next page once the end of the list is reached
                                                if ( (visibleItemCount + pastVisibleItems) >= totalItemCount)
                                                {
                                                    // With 6 rows on screen, the first visible row at 14
                                                    // and 20 rows in all, 6 + 14 reaches 20. loading is
                                                    // set before the request so that further scrolls do
                                                    // not trigger it again.
                                                    loading = true;
                                                    loadProducts(mSearchView.getQuery().toString());
                                                }
                                            }
                                        }
                                        // Scrolling down hides the filter button and scrolling up
                                        // shows it again.
                                        if(dy>0 && floatingActionButton.getVisibility()==View.VISIBLE)
                                            floatingActionButton.hide();
                                        else if(dy<0 && floatingActionButton.getVisibility()!=View.VISIBLE )
                                            floatingActionButton.show();

                                    }
                                });

                                mRecyclerView.setAdapter(adapter);
                            } else {
                                // An empty or missing result leaves the list empty, so this shows
                                // the no-result view.
                                adapter.notifyAdapterDataSetChanged();
                            }

                        }

                        @Override
                        public void onGetProductsErrorAction(String error) {
                            stopProgressDialog();
                            loading = false;
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            // The retry button in the error box restarts the search from page one.
                            findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                            findViewById(R.id.box_error).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadProductsPageOne();
                                }
                            });
                        }

                    });


        } else {
            // Offline, no request is sent; a toast and the error box appear, and retry restarts
            // from page one.
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            findViewById(R.id.box_error).findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadProductsPageOne();
                }
            });
        }

    }


    /**
     * Fetches the next page for the given query and appends it, showing the inline progress bar
     * instead of the dialog.
     */
    private void loadProducts(String query) {
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            productsReqTag = RequestHandler.getProducts(this, page, mSelectedSort ,query ,
                    new GetProductsCallBack() {
                        @Override
                        public void onGetProductsSuccessAction(Product[] products, String categoryName) {
                            loading = false;
                            // page advances even for an empty page, so the next scroll at the end
                            // asks for the page after it.
                            page++;
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            findViewById(R.id.box_error).setVisibility(View.GONE);
                            if (products != null && products.length != 0) {
                                productList.addAll(Arrays.asList(products));
                                adapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onGetProductsErrorAction(String error) {
                            // On failure page is not advanced, so the next scroll at the end asks
                            // for the same page again. The error box stays hidden, and only a
                            // toast appears.
                            loading = false;
                            Toast.makeText(SearchActivity.this, R.string.error , Toast.LENGTH_LONG).show();
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            findViewById(R.id.box_error).setVisibility(View.GONE);
                        }

                    });
        } else {
            // Offline, loading is cleared so that a later scroll can try the same page again.
            loading = false;
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            findViewById(R.id.box_error).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each tracked request by its tag when one has been set.
        if(productOneReqTag!=null)
        AppController.getInstance().cancelPendingRequests(productOneReqTag);
        if(productsReqTag!=null)
        AppController.getInstance().cancelPendingRequests(productsReqTag);
    }

    @Override
    public void onBackPressed() {
        // While the first-page dialog is up, back dismisses it and finishes the activity.
        if(myProgressDialog != null && myProgressDialog.isShowing()){
            stopProgressDialog();
            finish();
        }else
            super.onBackPressed();
    }

    /**
     * Serves the activity's productList and inflates rows according to the current showType. A new
     * instance is created whenever showType changes or a first-page search succeeds.
     */
    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {

        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = null ;
            // Only showType 0 and 1 inflate a row; showType is never set to anything else.
            if(showType==1)
                rowView = getLayoutInflater().inflate(R.layout.list_single_card_grid, parent,false);
            if(showType==0)
                rowView = getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            return new ProductViewHOlder(rowView);
        }

        @Override
        public void onBindViewHolder(final ProductViewHOlder holder, final int position) {
            // A recycled holder's counter is cancelled before the new product is bound.
            if(holder.counterClass!=null){
                holder.counterClass.cancel();
            }
            final Product product = productList.get(position);

            // A null entry leaves the holder with whatever it showed before.
            if (product != null)
                holder.bind(product, SearchActivity.this);

        }


        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != productList ? productList.size() : 0);
        }

        /**
         * Shows the no-result view when the list is empty and hides it otherwise, then refreshes
         * every row.
         */
        public void notifyAdapterDataSetChanged() {
            if (productList.size() > 0) {
                findViewById(R.id.no_result).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_result).setVisibility(View.VISIBLE);
            }

            notifyDataSetChanged();

        }

    }

}
