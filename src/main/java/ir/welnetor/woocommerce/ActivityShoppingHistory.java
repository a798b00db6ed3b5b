/*
 * Lists the user's past orders fetched from the server and opens a detail screen for a tapped
 * order. reloadFromServer shows a progress dialog, stores the returned array and attaches a fresh
 * adapter that reads mShoppingHistoryList at bind time. A failed load closes the screen. The
 * detail screen is started with request code 5000, and only an OK result from it triggers a
 * reload.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.welnetor.woocommerce.callback.GetShoppingHistoryListCallBack;
import ir.welnetor.woocommerce.database_models.ShoppingHistory;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

public class ActivityShoppingHistory extends BaseAppCompat {
    RecyclerView mRecyclerView;
    private MyProgressDialog myProgressDialog;

    /**
     * Null until the first load succeeds; getItemCount returns 0 until then.
     */
    ShoppingHistory[] mShoppingHistoryList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_history);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.recycler_view);
        // Adds vertical spacing between rows, sized from the category_horizontal_space dimension.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.category_horizontal_space)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        reloadFromServer();
    }

    public void reloadFromServer() {
        showProgressDialog("در حال دریافت اطلاعات...");
        RequestHandler.getShoppingHistory(this, new GetShoppingHistoryListCallBack() {

            @Override
            public void onGetShoppingHistoryListSuccessAction(ShoppingHistory[] shoppingHistories) {
                stopProgressDialog();
                mShoppingHistoryList = shoppingHistories;
                // A new adapter is created per load, so each reload rebinds every row against the
                // new array.
                mRecyclerView.setAdapter(new ParentCategoryAdapter());
            }

            @Override
            public void onGetShoppingHistoryListErrorAction(String message) {
                stopProgressDialog();
                Toast.makeText(ActivityShoppingHistory.this, getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Dismisses the last dialog shown, whether or not it is still visible; the field is null only
     * before the first load starts.
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field, so stopProgressDialog reaches only
     * the latest one.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(ActivityShoppingHistory.this);
        myProgressDialog.setMessage(message);
        myProgressDialog.show();
    }

    private class ParentCategoryViewHOlder extends RecyclerView.ViewHolder {

        protected TextView tvDate;
        View root;

        public ParentCategoryViewHOlder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            root = itemView;
        }
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ParentCategoryViewHOlder> {

        @Override
        public ParentCategoryViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_shopping_history, parent, false);
            return new ParentCategoryViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ParentCategoryViewHOlder holder, int position) {
            final ShoppingHistory shoppingHistory = mShoppingHistoryList[position];
            // Each row shows the order's title and its status text, joined by " - ".
            holder.tvDate.setText(shoppingHistory.getTitle() + " - " + shoppingHistory.getStatusStr());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityShoppingHistory.this, ActivityShoppingHistoryDetail.class);
                    // The order object travels to the detail screen as an intent extra, which
                    // requires ShoppingHistory to be Serializable or Parcelable.
                    intent.putExtra("shopping_history", shoppingHistory);
                    // The request code 5000 must match the one checked in onActivityResult.
                    startActivityForResult(intent, 5000);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShoppingHistoryList == null ? 0 : mShoppingHistoryList.length;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5000) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result from the detail screen fetches the whole list again; any other
                // result keeps the current list.
                reloadFromServer();
            }
        }
    }

}
