/*
 * Shows the most-visited products in a single vertical list loaded by one request, with no paging.
 * load checks connectivity, opens a progress dialog and calls RequestHandler.getMostVisited; on
 * success the response's products become MostVisited entries in productList, which the inner
 * adapter reads. A failed request or no connection shows an error box whose retry button calls
 * load again, and a swipe-to-refresh also calls load. onDestroy cancels the pending request by its
 * tag.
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

import ir.welnetor.woocommerce.callback.GetMostVisitedCallBack;
import ir.welnetor.woocommerce.database_models.MostVisited;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;
import ir.welnetor.woocommerce.responses.MostVisitedResponse;

import java.util.List;

public class FragmentMustVisitedList extends Fragment {

    RecyclerView mRecyclerView;
    ParentCategoryAdapter adapter;
    // 0 = vertical list, 1 = grid
    int showType = 0;


    LinearLayoutManager layoutManager;
    GridLayoutManager gridLayoutManager;
    private View mRootView;
    /**
     * Tag of the latest request, cancelled in onDestroy.
     */
    String reqTag;
    /**
     * Null until the first successful load; the adapter counts it as empty until then.
     */
    List<MostVisited> productList ;
    MyProgressDialog myProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public FragmentMustVisitedList() {
        // Required empty public constructor
    }

    public void showProgressDialog(String msg) {

        myProgressDialog = new MyProgressDialog(getActivity());
        myProgressDialog.setMessage(msg);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.show();
    }

    /**
     * Ends the swipe-refresh spinner as well as closing the dialog, so both stop on every outcome
     * of load.
     */
    private void stopProgressDialog() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_must_visited, container, false);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        load();
                    }
                }
        );

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);

            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);

        adapter = new ParentCategoryAdapter();


        load();
        return mRootView;
    }

    /**
     * Each call that reaches the network replaces reqTag with the tag of the new request.
     */
    private void load() {
        ConnectionDetector cd = new ConnectionDetector(getActivity());

        if (cd.isConnectingToInternet()) {
            mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
            // A new dialog is opened on each call; only the latest is held for dismissal.
            showProgressDialog("در حال دریافت...");
            reqTag = RequestHandler.getMostVisited(getActivity(), new GetMostVisitedCallBack() {
                @Override
                public void onGetMostVisitedSuccessAction(MostVisitedResponse mostVisitedResponse) {
                    // Both panels are hidden first so a success after an earlier failure or empty
                    // result clears them.
                    mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.no_result).setVisibility(View.GONE);
                    stopProgressDialog();
                    Product[] products = mostVisitedResponse.getProducts();
                    // getMostVisitedFromArray wraps the products in MostVisited entries; the
                    // result replaces the list the adapter reads.
                    productList = MostVisited.getMostVisitedFromArray(products);
                    // The adapter is attached only when the list has entries; an empty list clears the
                    // rows already shown and shows no_result.
                    if(productList!=null && productList.size()>0) {
                        // Attaching the adapter binds every row from the new list, also on a later
                        // refresh.
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        mRootView.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGetMostVisitedErrorAction(String error) {
                    stopProgressDialog();
                    mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    // Each failure sets a new click listener, replacing the one set before.
                    mRootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            load();
                        }
                    });
                }
            });
        } else  {
            // Offline: closes any dialog left from an earlier load and stops the refresh spinner
            // before showing the error box.
            stopProgressDialog();
            Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    load();
                }
            });
        }
    }





    @Override
    public void onDestroy() {

        if (reqTag != null) {
            AppController.getInstance().cancelPendingRequests(reqTag);
        }
        // A cancelled request calls back no more, so its dialog is closed here.
        stopProgressDialog();

        super.onDestroy();
    }

    /**
     * Inflates a grid card when showType is 1 and a horizontal row when it is 0, and binds the
     * product wrapped in each entry.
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

            // Each entry wraps a Product. Entries whose product is null are skipped, and their
            // row is hidden so nothing of its earlier content shows.
            MostVisited mostVisited = productList.get(position);
            Product product = mostVisited.getProduct();
            holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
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
