/*
 * Lists the favourites stored in the local Sugar ORM table in a vertical RecyclerView, reusing the
 * product-list layout with its display-type button hidden. Each row shows the linked product's
 * title, price, description and image, and opens the product screen when tapped. A delete button
 * removes the favourite from both the database and the in-memory list, then refreshes the adapter.
 */
package ir.welnetor.woocommerce;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.database_models.Fav;
import ir.welnetor.woocommerce.database_models.Product;

import java.util.List;

public class ActivityFav extends BaseAppCompat {

    RecyclerView mRecyclerView;
    ParentCategoryAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Loaded in reloadFromDatabase and read by the adapter by position. Deleting a row changes
     * this list in place.
     */
    List<Fav> productList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.drawer_item_fav);
        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        mRecyclerView = findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ParentCategoryAdapter();
        findViewById(R.id.btn_show_type).setVisibility(View.GONE);
        reloadFromDatabase();
    }

    /**
     * Reads every Fav row, then sets the adapter again so the RecyclerView rebinds against the new
     * list.
     */
    public void reloadFromDatabase() {
        productList = SugarRecord.listAll(Fav.class);
        mRecyclerView.setAdapter(adapter);
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<FavProductViewHOlder> {

        @Override
        public FavProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_horiz_fav_product, parent, false);
            return new FavProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(FavProductViewHOlder holder, final int position) {
            final Product product = productList.get(position).getProduct();
            // A Fav whose product is null shows an empty row, which can still be deleted.
            if (product != null) {
                holder.textViewTitle.setText(product.getTitle());
                holder.textViewPrice.setText(product.getPriceStr(ActivityFav.this));

                // A null price hides the old price and special badge and shows fixed text instead.
                // Otherwise the prices are compared as ints: price 80 with regular price 100 shows
                // 100 struck through and makes the badge visible, while 100 against 100 hides
                // both.
                if (product.getPrice() == null) {
                    holder.spesial.setVisibility(View.GONE);
                    holder.textViewOldPrice.setVisibility(View.INVISIBLE);
                    holder.textViewPrice.setText("تماس بگیرید");
                } else {
                    holder.textViewPrice.setText(product.getPriceStr(ActivityFav.this));
                    if ((product.getRegular_price() != null) && (product.getPrice().intValue() < product.getRegular_price().intValue())) {
                        holder.textViewOldPrice.setText(product.getRegular_priceStr(ActivityFav.this));
                        holder.textViewOldPrice.setVisibility(View.VISIBLE);
                        holder.textViewOldPrice.setPaintFlags(holder.textViewOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.spesial.setVisibility(View.VISIBLE);
                    } else {
                        holder.textViewOldPrice.setVisibility(View.INVISIBLE);
                        holder.spesial.setVisibility(View.GONE);
                    }

                }

                holder.textViewCaption.setText(product.getDescription());

                // With no image, any pending Picasso load is cancelled and the image cleared, so a
                // recycled row cannot keep or later receive the previous row's picture.
                if (product.getFeatured_src() != null) {
                    Picasso.with(ActivityFav.this).load(product.getFeatured_src()).into(holder.imageView);
                } else {
                    Picasso.with(ActivityFav.this).cancelRequest(holder.imageView);
                    holder.imageView.setImageDrawable(null);
                }

                holder.root.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityShow.startNewInstance(ActivityFav.this, product.getId());
                            }
                        }
                );
            } else {
                // The null-product branch resets every view and removes the click listener,
                // because holders are reused and would otherwise keep another row's content.
                holder.textViewTitle.setText("");
                holder.textViewPrice.setText("");
                holder.textViewCaption.setText("");
                holder.textViewOldPrice.setVisibility(View.INVISIBLE);
                holder.spesial.setVisibility(View.GONE);
                Picasso.with(ActivityFav.this).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.root.setOnClickListener(null);
            }

            // Uses the position captured at bind time. It deletes the database record before
            // removing the list entry, and notifyDataSetChanged rebinds every row so the captured
            // positions match the shortened list.
            holder.btn_delete.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            productList.get(position).delete();
                            productList.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, which happens before reloadFromDatabase has run.
            return productList == null ? 0 : productList.size();
        }
    }
}
