/*
 * Shows categories as a horizontal strip of rounded items that open ActivitySubCategories when
 * tapped. reloadFromServer shows an inline progress bar instead of a dialog and requests the list
 * from RequestHandler.getCategories without any connectivity check. On success it stores the array
 * and attaches a new adapter. On failure it shows the error box, whose retry button reruns the
 * load. onDestroy cancels the request by the tag stored by the last call.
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
import android.widget.TextView;

import ir.welnetor.woocommerce.callback.GetCategoryCallBack;
import ir.welnetor.woocommerce.database_models.Category;

public class FragmentHorizontalCategories extends Fragment {
    View mRootView;
    private RecyclerView mRecyclerView;
    private Category[] mCategoryList;
    private String categoriesReqTag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.category_recyclerview, container, false);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view_category);
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself on updates.
        mRecyclerView.setHasFixedSize(true);
        // Spaces the items horizontally by the dashboard_vertical_space dimension.
        mRecyclerView.addItemDecoration(new HorizntalSpaceItemDecoration(getActivity(), (int) getResources().getDimension(R.dimen.dashboard_vertical_space)));
        LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManagerHorizontal);
        reloadFromServer();
        return mRootView;
    }

    public void reloadFromServer() {
        // Progress bar on and error box off before each attempt, so a retry clears the earlier
        // failure view.
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
        categoriesReqTag = RequestHandler.getCategories(getActivity(), -1, new GetCategoryCallBack() {
            @Override
            public void onGetCategoriesSuccessAction(Category[] categoryList) {
                mRootView.findViewById(R.id.box_error).setVisibility(View.GONE);
                mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                mCategoryList = categoryList;
                // A new adapter on each success; it reads mCategoryList, which is set just above.
                mRecyclerView.setAdapter(new SubCategoryAdapter());
            }

            @Override
            public void onGetCategoriesErrorAction(String error) {
                mRootView.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                mRootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadFromServer();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if no request was ever sent, as when the view was never created.
        if (categoriesReqTag != null) {
            AppController.getInstance().cancelPendingRequests(categoriesReqTag);
        }
    }

    private class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryViewHOlder> {

        @Override
        public SubCategoryViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_rounded_category, parent, false);
            return new SubCategoryViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(SubCategoryViewHOlder holder, int position) {
            final Category category = mCategoryList[position];
            holder.textView.setText(category.getTitle());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySubCategories.start(getActivity(), category.getId(), category.getTitle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCategoryList == null ? 0 : mCategoryList.length;
        }
    }

    private class SubCategoryViewHOlder extends RecyclerView.ViewHolder {
        TextView textView;
        View root;

        /**
         * Only the title is bound; the row has no image reference.
         */
        public SubCategoryViewHOlder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_cat_title);
            root = itemView;
        }
    }
}
