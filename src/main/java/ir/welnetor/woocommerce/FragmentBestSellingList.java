/*
 * Shows the best-selling products in a vertical RecyclerView, loaded from the server through
 * RequestHandler.getBestSelling when the view is created, on each swipe-to-refresh and on each
 * retry tap. loadBestSelling drives the flow: it checks connectivity, opens a progress dialog, and
 * its callback either fills productList and attaches the adapter or shows the error box with a
 * retry button that calls loadBestSelling again. The adapter reads productList directly, so the
 * field must be set before the adapter is attached or notified. onDestroy cancels the pending
 * request using the tag stored by the last load.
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

import ir.welnetor.woocommerce.callback.GetBestSellingCallBack;
import ir.welnetor.woocommerce.database_models.BestSelling;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;
import ir.welnetor.woocommerce.responses.BestSellingResponse;

import java.util.List;

public class FragmentBestSellingList extends Fragment {
    /**
     * Set by the success callback from the response's products, and read by every adapter method;
     * it stays null until the first successful load.
     */
    List<BestSelling> productList;
    MyProgressDialog myProgressDialog;
    RecyclerView mRecyclerView;
    /**
     * Chooses the row layout in onCreateViewHolder: 0 inflates row_horiz_product and 1 inflates
     * list_single_card_grid. Nothing shown changes it from 0.
     */
    int showType = 0;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridLayoutManager;
    ParentCategoryAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Builds a new dialog on each call and keeps only the latest in myProgressDialog, so
     * stopProgressDialog can dismiss only that one.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(getActivity());
        myProgressDialog.setMessage(message);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.show();
    }
    /**
     * Also ends the swipe spinner, so a pull-to-refresh clears it whether the load succeeds, fails
     * or finds no connection.
     */
    private void stopProgressDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_best_selling, container, false);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipeContainer);
        // Pulling the list reruns the whole load, including the connectivity check and the
        // progress dialog.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBestSelling();
            }
        });
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created here but attached only after a non-empty result arrives.
        adapter = new ParentCategoryAdapter();
        loadBestSelling();
        return mRootView;
    }


    /**
     * Tag returned by RequestHandler for the latest request; each load overwrites it, so onDestroy
     * can cancel only the most recent one.
     */
    String bestSellingReqTag;

    private void loadBestSelling() {
        // When offline, no request is sent. The tag keeps its last value and the error box is shown
        // with its retry button.
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            // Hides an error box left from an earlier failure before the new attempt starts.
            mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت...");
            // The callback runs after the request ends, and both of its branches close the dialog
            // opened just above.
            bestSellingReqTag = RequestHandler.getBestSelling(getActivity(), new GetBestSellingCallBack() {
                @Override
                public void onGetBestSellingSuccessAction(BestSellingResponse bestSellingResponse) {
                    mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.no_result).setVisibility(View.GONE);
                    stopProgressDialog();
                    Product[] products = bestSellingResponse.getProducts();
                    // Converts the raw product array into the BestSelling entries the adapter
                    // binds.
                    productList = BestSelling.getBestSellingFromArray(products);
                    // A null or empty result leaves the adapter unattached, clears the rows already
                    // shown and shows no_result.
                    if (productList != null && productList.size() > 0)
                        mRecyclerView.setAdapter(adapter);
                    else {
                        adapter.notifyDataSetChanged();
                        mRootView.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGetBestSellingErrorAction(String error) {
                    stopProgressDialog();
                    // The retry listener is set again on each failure; setOnClickListener replaces
                    // the earlier one, so a single tap starts a single reload.
                    mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadBestSelling();
                        }
                    });
                }
            });
        } else {
            // Closes any dialog left by an earlier call and stops the swipe spinner, since no
            // request will end them in this branch.
            stopProgressDialog();
            Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBestSelling();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no request was ever sent, for example when the first load found no connection.
        if (bestSellingReqTag != null) {
            AppController.getInstance().cancelPendingRequests(bestSellingReqTag);
        }
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {

        public ParentCategoryAdapter() {
        }

        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (showType == 1) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_single_card_grid, parent, false);
            }
            if (showType == 0) {
                view = getActivity().getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            }
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHOlder holder, int position) {
            BestSelling bestSelling = productList.get(position);
            Product product = bestSelling.getProduct();
            // Entries with no product are left unbound, their row hidden.
            holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
            if (product != null)
                holder.bind(product, getActivity());
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while productList is still null, before the first successful load.
            return productList == null ? 0 : productList.size();
        }
    }
}
