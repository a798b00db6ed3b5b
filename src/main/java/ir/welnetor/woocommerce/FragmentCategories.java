/*
 * Shows the top-level product categories as a vertical list, each row with a title and an icon
 * loaded by Picasso, and opens ActivitySubCategories for the tapped category. reloadFromServer
 * runs when the view is created and on each retry tap. When online it opens a progress dialog and
 * asks RequestHandler.getCategories for the list. Success stores the array and attaches a fresh
 * adapter that reads mCategoryList; failure shows the error box with a retry button. onDestroy
 * cancels the request by its stored tag and closes the dialog.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetCategoryCallBack;
import ir.welnetor.woocommerce.database_models.Category;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

public class FragmentCategories extends Fragment {
    /**
     * Set only by the success callback; the adapter indexes it by row position and treats null as
     * no rows.
     */
    Category[] mCategoryList;
    RecyclerView mRecyclerView;
    private ParentCategoryAdapter adapter;

    private LinearLayoutManager layoutManager;
    private View mRootView;
    private String categoriesReqTag;
    private MyProgressDialog myProgressDialog;


    /**
     * Each call builds a new dialog, and the field keeps only the last one for stopProgressDialog.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(getActivity());
        myProgressDialog.setMessage(message);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_category, container, false);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        // Inserts a gap of category_horizontal_space between rows.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.category_horizontal_space)));
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        reloadFromServer();
        return mRootView;
    }

    /**
     * Public so it can be triggered from outside the fragment; it uses mRootView, so it works only
     * after onCreateView has run.
     */
    public void reloadFromServer() {
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
            showProgressDialog("در حال دریافت...");
            // The returned tag is kept so onDestroy can cancel this request.
            categoriesReqTag = RequestHandler.getCategories(getActivity(), -1, new GetCategoryCallBack() {
                @Override
                public void onGetCategoriesSuccessAction(Category[] categoryList) {
                    mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
                    stopProgressDialog();
                    mCategoryList = categoryList;
                    // A new adapter on each success makes the list rebind every row from the new
                    // array, without relying on change notifications.
                    adapter = new ParentCategoryAdapter();
                    mRecyclerView.setAdapter(adapter);
                }

                @Override
                public void onGetCategoriesErrorAction(String error) {
                    stopProgressDialog();
                    mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reloadFromServer();
                        }
                    });
                }
            });
        } else {
            // No dialog is opened or closed in this branch; the toast and the error box inform the
            // user, and retry reruns the full connectivity check.
            Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadFromServer();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (categoriesReqTag != null) {
            AppController.getInstance().cancelPendingRequests(categoriesReqTag);
        }
        // A cancelled request calls back no more, so its dialog is closed here.
        stopProgressDialog();
        super.onDestroy();
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ParentCategoryViewHOlder> {

        @Override
        public ParentCategoryViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_category, parent, false);
            return new ParentCategoryViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ParentCategoryViewHOlder holder, int position) {
            // Declared final so the click listener below can capture it. Each bind replaces the
            // row's listener, so a recycled row opens the category it now shows.
            final Category category = mCategoryList[position];
            holder.textView.setText(category.getTitle());
            Picasso.with(getActivity()).load(category.getIconUrl()).into(holder.imageView);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the category id and title to the subcategory screen.
                    ActivitySubCategories.start(getActivity(), category.getId(), category.getTitle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCategoryList == null ? 0 : mCategoryList.length;
        }
    }

    private class ParentCategoryViewHOlder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        View root;

        public ParentCategoryViewHOlder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_cat_icon);
            textView = itemView.findViewById(R.id.tv_cat_title);
            // root is the whole row, so a tap anywhere on it opens the category.
            root = itemView;
        }
    }
}
