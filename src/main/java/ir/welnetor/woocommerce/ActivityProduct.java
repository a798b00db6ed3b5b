/*
 * Lists every Product stored in the local Sugar ORM table in a RecyclerView, with a button that
 * toggles between grid rows and horizontal rows. The field showType decides which row layout
 * onCreateViewHolder inflates. Because of that, toggling replaces the adapter so that every row is
 * inflated again, and it keeps the first visible position. reloadFromDatabase reads the table
 * again and attaches the adapter.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.orm.SugarRecord;

import ir.welnetor.woocommerce.database_models.Product;

import java.util.List;

public class ActivityProduct extends BaseAppCompat {
    RecyclerView mRecyclerView;
    List<Product> productList;
    ParentCategoryAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * 1 selects row_horiz_product and 0 selects row_grid_product; the screen starts with
     * horizontal rows.
     */
    int showType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_show_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showType == 0)
                    showType = 1;
                else if (showType == 1)
                    showType = 0;

                // The position is read before the adapter is swapped and restored afterwards. For
                // example, if item 7 is at the top, the new layout opens at item 7.
                int position = layoutManager.findFirstVisibleItemPosition();
                // A new adapter is needed because showType is read only when a holder is inflated,
                // so holders that already exist would keep their old layout.
                adapter = new ParentCategoryAdapter();
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.scrollToPosition(position);
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ParentCategoryAdapter();

        reloadFromDatabase();
    }

    /**
     * Replaces productList with a fresh read of the table and sets the adapter again so the list
     * redraws from the new data.
     */
    public void reloadFromDatabase() {
        productList = SugarRecord.listAll(Product.class);
        mRecyclerView.setAdapter(adapter);
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {
        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (showType == 0)
                view = getLayoutInflater().inflate(R.layout.row_grid_product, parent, false);
            if (showType == 1)
                view = getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHOlder rowHolder, int i) {
            // Null entries are skipped, and their row keeps whatever it was last bound to.
            Product p = productList.get(i);
            if (p != null) {
                rowHolder.bind(p, ActivityProduct.this);
            }
        }

        @Override
        public int getItemCount() {
            return (null != productList ? productList.size() : 0);
        }
    }
}
