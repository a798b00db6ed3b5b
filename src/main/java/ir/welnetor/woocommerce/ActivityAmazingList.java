/*
 * Shows the locally stored Amazing records in a RecyclerView, one row per record, drawing each row
 * from the Product linked to it. onCreate wires the back and layout-switch buttons, then
 * reloadFromDatabase reads every Amazing row with SugarRecord and attaches the adapter. The
 * adapter reads showType to pick the row layout and productList to fill rows. While a product's
 * sale window is open, its row runs a CounterClass countdown, and that countdown is cancelled when
 * the row is recycled or the list is torn down.
 */
package ir.welnetor.woocommerce;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityAmazingList extends BaseAppCompat {
    RecyclerView mRecyclerView;
    /**
     * 1 inflates row_horiz_product and 0 inflates row_grid_product. The layout manager stays
     * linear in both cases, so only the row layout changes.
     */
    int showType = 1;
    LinearLayoutManager layoutManager;

    ParentCategoryAdapter adapter;
    List<Amazing> productList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.drawer_item_most_amazing);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Flips showType, then attaches a fresh adapter so that every row is created again from
        // the other layout. The first visible position is read before the swap and restored
        // afterwards, so the user stays at about the same item.
        findViewById(R.id.btn_show_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showType == 0) {
                    showType = 1;
                } else if (showType == 1) {
                    showType = 0;
                }

                int p = layoutManager.findFirstVisibleItemPosition();
                adapter = new ParentCategoryAdapter();
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.scrollToPosition(p);
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created before any data exists; getItemCount returns 0 while productList
        // is null.
        adapter = new ParentCategoryAdapter();

        reloadFromDatabase();
    }

    public void reloadFromDatabase() {
        // productList must be set before the adapter is attached, because attaching it triggers
        // getItemCount and binding against this list.
        productList = SugarRecord.listAll(Amazing.class);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the adapter recycles every row, which stops its countdown.
        mRecyclerView.setAdapter(null);
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {
        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (showType == 0) {
                view = getLayoutInflater().inflate(R.layout.row_grid_product, parent, false);
            }
            if (showType == 1) {
                view = getLayoutInflater().inflate(R.layout.row_horiz_product, parent, false);
            }
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHOlder holder, int position) {
            Amazing item = productList.get(position);
            final Product product = item.getProduct();
            // Rows whose Amazing has no product are hidden, so nothing the recycled holder last
            // showed stays on screen.
            holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
            if (product != null) {
                holder.textViewTitle.setText(product.getTitle());
                holder.textViewPrice.setText(product.getPriceStr(ActivityAmazingList.this));

                Log.d("product_id", String.valueOf(product.getId()));

                // Dates are parsed day-only in a fixed English locale, so a sale's start and end
                // each fall at midnight, device time, on the given day.
                Calendar now = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                // If parsing fails, calstart keeps the time it was created with, which is no
                // earlier than now. now.after(calstart) is then false and the timer box stays
                // hidden.
                Calendar calstart = Calendar.getInstance();
                try {
                    calstart.setTime(sdf.parse(product.getDate_on_sale_from()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calend = Calendar.getInstance();
                try {
                    calend.setTime(sdf.parse(product.getDate_on_sale_to()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (now.after(calstart) && now.before(calend)) {
                    if (!TextUtils.isEmpty(product.getDate_on_sale_from()) && !TextUtils.isEmpty(product.getDate_on_sale_to())) {
                        holder.boxTimer.setVisibility(View.VISIBLE);

                        // The countdown runs from the time left until the sale ends, ticking once
                        // per 1000 ms. For example, an end two hours away gives 7,200,000 ms.
                        holder.counterClass = new CounterClass(calend.getTimeInMillis() - now.getTimeInMillis(), 1000);
                        holder.counterClass.setH(holder.boxTimer.findViewById(R.id.tv_hour));
                        holder.counterClass.setM(holder.boxTimer.findViewById(R.id.tv_minute));
                        holder.counterClass.setS(holder.boxTimer.findViewById(R.id.tv_second));
                        holder.counterClass.start();

                    } else {
                        holder.boxTimer.setVisibility(View.GONE);
                    }
                } else {
                    holder.boxTimer.setVisibility(View.GONE);
                }

                // The old price is shown struck through, with the special badge, only when a
                // positive regular price differs from the current price. For example, a regular
                // price of 120000 and a price of 99000 shows both prices; equal prices hide both
                // extras.
                if (product.getRegular_price().intValue() > 0 && !product.getRegular_price().equals(product.getPrice())) {
                    holder.textViewOldPrice.setText(product.getRegular_priceStr(ActivityAmazingList.this));
                    holder.textViewOldPrice.setVisibility(View.VISIBLE);
                    holder.textViewOldPrice.setPaintFlags(holder.textViewOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.spesial.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewOldPrice.setVisibility(View.GONE);
                    holder.spesial.setVisibility(View.GONE);
                }

                holder.textViewCaption.setText(product.getDescription());

                if (product.getFeatured_src() != null) {
                    Picasso.with(ActivityAmazingList.this).load(product.getFeatured_src()).into(holder.imageView);
                } else {
                    // Cancelling matters on a recycled row: a load still pending for the product
                    // shown before could otherwise finish later and fill this row with the wrong
                    // image.
                    Picasso.with(ActivityAmazingList.this).cancelRequest(holder.imageView);
                    holder.imageView.setImageDrawable(null);
                }

                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // product is final so this listener can open the detail screen for the
                        // product bound at the time of the click.
                        ActivityShow.startNewInstance(ActivityAmazingList.this, product.getId());
                    }
                });
            }
        }

        /**
         * A row leaving the list stops its countdown, so no timer keeps writing into a row bound
         * to another product.
         */
        @Override
        public void onViewRecycled(ProductViewHOlder holder) {
            if (holder.counterClass != null)
                holder.counterClass.cancel();
        }

        @Override
        public int getItemCount() {
            // Before the first load, the list is null and no rows are shown.
            return productList == null ? 0 : productList.size();
        }
    }
}
