/*
 * Binds a list of Amazing records to product cards inflated from list_single_card, showing each
 * record's product with title, price, a struck-through regular price and a Picasso-loaded image.
 * Tapping a card opens ActivityShow with that product's id. RecyclerView calls onCreateViewHolder
 * to inflate a card, then onBindViewHolder to fill it for one position, within the count from
 * getItemCount. The list and context are stored as passed, so the list must still hold at least
 * getItemCount entries when binding happens.
 */
package ir.welnetor.woocommerce.DashboardList;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.ActivityShow;
import ir.welnetor.woocommerce.ProductViewHOlder;
import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.models.ThemeInfo;

import java.util.List;

public class AmazingAdapter extends RecyclerView.Adapter<ProductViewHOlder> {
    /**
     * Stored as passed, not copied; a null list gives zero items through getItemCount.
     */
    private List<Amazing> itemsList;
    private Context mContext;

    public AmazingAdapter(Context context, List<Amazing> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public ProductViewHOlder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The card is inflated with the parent for layout params but not attached, since
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_single_card, viewGroup, false);

        return new ProductViewHOlder(v);
    }

    @Override
    public void onBindViewHolder(ProductViewHOlder holder, int position) {

        Product product=null;
        // The list is typed to Amazing, so this test fails only for a null element, which leaves
        // product null and the card hidden.
        if ( itemsList.get ( position ) instanceof Amazing){
            Amazing amazingProduct=itemsList.get(position);
             product=amazingProduct.getProduct();
        }
        // An item without a product leaves its card hidden, so a recycled holder shows nothing of
        // its previous binding.
        holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
        if (product == null) {
            return;
        }

        holder.textViewTitle.setText(product.getTitle());
        ThemeInfo.getPreferences(mContext).getPrimaryColor();
        holder. textViewPrice.setText(product.getPriceStr(mContext));
        // The old price shows only when the regular price is positive and differs from the current
        // one, e.g. regular 120000 with price 90000 shows a struck 120000, while a regular price
        // of 0 or one equal to the price hides it.
        if( product.getRegular_price().intValue()>0 && !product.getRegular_price().equals(product.getPrice()) ) {
            holder.textViewOldPrice.setText(product.getRegular_priceStr(mContext));
            holder.textViewOldPrice.setVisibility(View.VISIBLE);
            holder.textViewOldPrice.setPaintFlags(holder.textViewOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else{
            // INVISIBLE rather than GONE keeps the old-price view's space, so cards keep the same
            // layout either way.
            holder.textViewOldPrice.setVisibility(View.INVISIBLE);
        }

        // With no image source nothing is loaded, and a recycled holder's image is cleared.
        if ( product.getFeatured_src()!= null){
            Picasso.with(mContext).load(product.getFeatured_src()).into(holder.imageView);
        } else {
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        if (product!=null){
            // The anonymous listener needs an effectively final copy, because product is
            // reassigned above.
            final Product finalProduct = product;
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityShow.startNewInstance(mContext, finalProduct.getId()  );

                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }
}
