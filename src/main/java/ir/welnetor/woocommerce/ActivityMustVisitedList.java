/*
 * Shows the most-visited products in a list that the user can switch between one row per item and
 * a two-column grid. onCreate sets up a linear layout and an adapter, then load fetches the data.
 * The adapter is attached and the switch button shown only when the response yields at least one
 * item; otherwise a no-result view appears. A request error or an offline state shows an error box
 * whose retry button calls load again. showType is shared by the toggle and the adapter, and it
 * picks the row layout when holders are created; onDestroy cancels the request by its tag.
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

import ir.welnetor.woocommerce.callback.GetMostVisitedCallBack;
import ir.welnetor.woocommerce.database_models.MostVisited;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;
import ir.welnetor.woocommerce.responses.MostVisitedResponse;

import java.util.List;

public class ActivityMustVisitedList extends BaseAppCompat {

    RecyclerView mRecyclerView;
    /**
     * Created in onCreate but attached to the RecyclerView only after a non-empty response.
     */
    ParentCategoryAdapter adapter;
    /**
     * Replaced on each successful load and read directly by the adapter; a null list counts as
     * zero items.
     */
    List<MostVisited> productList;
    String reqTag;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * 0 selects linear rows and 1 a two-column grid.
     */
    int showType = 0;
    MyProgressDialog myProgressDialog;


    /**
     * Each call creates a new dialog; setCanceledOnTouchOutside(false) stops a touch outside it
     * from closing it while the request runs.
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


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.drawer_item_most_visited);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_show_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle installs a new layout manager and a new adapter. Holders created
                // earlier were inflated with the other layout, so the adapter is replaced to get
                // holders inflated for the new showType.
                // The first visible row is read from the manager still attached, before it is replaced.
                int scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (showType == 0) {
                    showType = 1;
                    // With a span count of 2, each grid row holds two products.
                    gridLayoutManager = new GridLayoutManager(ActivityMustVisitedList.this, 2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                } else if (showType == 1) {
                    showType = 0;
                    layoutManager = new LinearLayoutManager(ActivityMustVisitedList.this);
                    mRecyclerView.setLayoutManager(layoutManager);
                }

                mRecyclerView.setAdapter(new ParentCategoryAdapter());
                // Restores the item that was first on screen, so the view stays near the same
                // product after the switch; for example, item 7 at the top of the list stays near
                // the top of the grid.
                mRecyclerView.scrollToPosition(scrollPosition);
            }
        });


        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ParentCategoryAdapter();

        load();
    }


    /**
     * The request tag is kept so onDestroy can cancel the request. The retry button is wired in the
     * error callback and when offline.
     */
    private void load() {
        ConnectionDetector cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت...");
            // The tag is overwritten on every call, so onDestroy cancels only the latest request.
            reqTag = RequestHandler.getMostVisited(this, new GetMostVisitedCallBack() {
                @Override
                public void onGetMostVisitedSuccessAction(MostVisitedResponse mostVisitedResponse) {
                    // Both status views are hidden first, so a retry that follows an error or an
                    // empty result starts with neither one shown.
                    findViewById(R.id.box_error).setVisibility(View.GONE);
                    findViewById(R.id.no_result).setVisibility(View.GONE);
                    stopProgressDialog();
                    Product[] products = mostVisitedResponse.getProducts();
                    productList = MostVisited.getMostVisitedFromArray(products);
                    // If the conversion yields null or an empty list, the adapter stays detached
                    // and only the no-result view is shown.
                    if (productList != null && productList.size() > 0) {
                        mRecyclerView.setAdapter(adapter);
                        findViewById(R.id.btn_show_type).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGetMostVisitedErrorAction(String error) {
                    stopProgressDialog();
                    findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    // Setting the listener again on each error replaces the previous one, so one
                    // tap starts one load.
                    findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            load();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    load();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reqTag != null) {
            AppController.getInstance().cancelPendingRequests(reqTag);
        }
        // A cancelled request calls back no more, so its dialog is closed here.
        stopProgressDialog();
    }

    /**
     * Reads productList and showType from the activity; a new instance is attached on each toggle
     * so that holders are inflated for the current layout.
     */
    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {
        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // The row layout is fixed when the holder is created, not when it is bound.
            if (showType == 1) {
                itemView = getLayoutInflater().inflate(R.layout.list_single_card_grid, parent, false);
            }
            if (showType == 0) {
                itemView = getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            }
            return new ProductViewHOlder(itemView);
        }

        @Override
        public void onBindViewHolder(ProductViewHOlder holder, int position) {
            // position runs from 0 to getItemCount() - 1, which is productList.size().
            MostVisited mostVisited = productList.get(position);
            Product product = mostVisited.getProduct();
            // A row whose product is null is left unbound and hidden.
            holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
            if (product != null) {
                holder.bind(product, ActivityMustVisitedList.this);
            }
        }

        @Override
        public int getItemCount() {
            return (null != productList ? productList.size() : 0);
        }
    }

}
