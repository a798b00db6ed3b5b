/*
 * Shows the best-selling products fetched from the server, as a single-column list or a two-column
 * grid. onCreate sets up the buttons and a linear layout, then loadBestSelling checks connectivity
 * and starts the request, whose tag is kept so onDestroy can cancel it. On success, the returned
 * products become productList and the adapter is attached. The layout-switch button is revealed
 * only once rows exist. Failures show an error box whose retry button calls loadBestSelling again.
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

import ir.welnetor.woocommerce.callback.GetBestSellingCallBack;
import ir.welnetor.woocommerce.database_models.BestSelling;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;
import ir.welnetor.woocommerce.responses.BestSellingResponse;

import java.util.List;

public class ActivityBestSellingList extends BaseAppCompat {
    RecyclerView mRecyclerView;
    /**
     * 0 means a linear list with row_horiz_product rows; 1 means a two-column grid with
     * list_single_card_grid rows.
     */
    int showType = 0;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridLayoutManager;

    ParentCategoryAdapter adapter;
    List<BestSelling> productList;

    MyProgressDialog myProgressDialog;

    public void showProgressDialog(String msg) {
        // Each call builds a new dialog and overwrites the field, so stopProgressDialog dismisses
        // only the one shown last.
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
        setContentView(R.layout.activity_product);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.drawer_item_best_selling);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_show_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first visible row is read from the manager still attached, before it is replaced.
                int p = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (showType == 0) {
                    showType = 1;
                    gridLayoutManager = new GridLayoutManager(ActivityBestSellingList.this, 2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                } else if (showType == 1) {
                    showType = 0;
                    layoutManager = new LinearLayoutManager(ActivityBestSellingList.this);
                    mRecyclerView.setLayoutManager(layoutManager);
                }

                // A new adapter forces every row to be inflated again, because the row layout
                // depends on showType.
                adapter = new ParentCategoryAdapter();
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.scrollToPosition(p);
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ParentCategoryAdapter();

        loadBestSelling();
    }

    String bestSellingReqTag;

    private void loadBestSelling() {
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        // Without a connection, no request is made; the error box and its retry button are shown
        // instead.
        if (connectionDetector.isConnectingToInternet()) {
            findViewById(R.id.box_error).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت...");

            // The returned tag is what onDestroy passes to cancelPendingRequests.
            bestSellingReqTag = RequestHandler.getBestSelling(this, new GetBestSellingCallBack() {
                @Override
                public void onGetBestSellingSuccessAction(BestSellingResponse bestSellingResponse) {
                    findViewById(R.id.box_error).setVisibility(View.GONE);
                    findViewById(R.id.no_result).setVisibility(View.GONE);
                    stopProgressDialog();

                    Product[] products = bestSellingResponse.getProducts();
                    // The adapter is attached only when the converted list has at least one entry,
                    // so an empty answer shows no_result and keeps the layout-switch button
                    // hidden.
                    productList = BestSelling.getBestSellingFromArray(products);
                    if (productList != null && productList.size() > 0) {
                        mRecyclerView.setAdapter(adapter);
                        findViewById(R.id.btn_show_type).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGetBestSellingErrorAction(String err) {
                    stopProgressDialog();
                    findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    // The retry listener is wired again on each failure; a retry runs the whole
                    // flow from the connectivity check onward.
                    findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadBestSelling();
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
                    loadBestSelling();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bestSellingReqTag != null) {
            AppController.getInstance().cancelPendingRequests(bestSellingReqTag);
        }
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {
        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (showType == 1) {
                view = getLayoutInflater().inflate(R.layout.list_single_card_grid, parent, false);
            }
            if (showType == 0) {
                view = getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            }
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(final ProductViewHOlder holder, int position) {
            // Rows with no product are left unbound and hidden, so a recycled row's old content
            // does not show.
            BestSelling bestSelling = productList.get(position);
            Product product = bestSelling.getProduct();
            holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
            if (product != null) {
                holder.bind(product, ActivityBestSellingList.this);
            }
        }

        @Override
        public int getItemCount() {
            // Before a successful load, the list is null and no rows are shown.
            return productList == null ? 0 : productList.size();
        }
    }
}
