/*
 * Binds one product into a recycled list or grid row. It fills the title and description, and a
 * price text whose colour and wording depend on the price and the stock. It shows a struck-through
 * regular price with a special flag when the product is discounted, loads the featured image with
 * Picasso, and sets a click that opens the product screen. The constructor looks up the child
 * views once, and bind then runs for each product the row shows. Every price branch sets both the
 * old-price view and the flag, so state from a product bound earlier does not carry over.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.models.ThemeInfo;

public class ProductViewHOlder extends RecyclerView.ViewHolder {


    public TextView textViewTitle;
    public TextView textViewCaption;
    public TextView textViewPrice;
    /**
     * Special-offer marker, visible only when the price is below a non-null regular price.
     */
    public View spesial;
    public TextView textViewOldPrice;
    public ImageView imageView;
    public View root;
    /**
     * Looked up here but not touched by bind.
     */
    public View boxTimer;

    public ProductViewHOlder(View itemView) {
        super(itemView);

        textViewTitle = itemView.findViewById(R.id.tv_title);
        textViewCaption = itemView.findViewById(R.id.tv_description);
        textViewPrice = itemView.findViewById(R.id.tv_price);
        spesial = itemView.findViewById(R.id.flag_special);
        textViewOldPrice = itemView.findViewById(R.id.tv_old_price);
        imageView = itemView.findViewById(R.id.image);
        boxTimer = itemView.findViewById(R.id.box_timer);
        root = itemView;



    }


    /**
     * The adapter cancels this before each rebind when it is set; bind never assigns it.
     */
    CounterClass counterClass;

    /**
     * Chooses one of four price states: no price, stock managed and in stock, stock managed and
     * out of stock, or stock not managed. The last shows the in-stock display without checking the
     * quantity.
     */
    public void bind(Product product,final Context context) {
        textViewTitle.setText(product.getTitle());
        ThemeInfo.getPreferences(context).getPrimaryColor();
        textViewCaption.setText(product.getDescription());

        // A null price shows a fixed text instead of a number and hides the old price and the
        // flag.
        if (product.getPrice()==null){
            spesial.setVisibility(View.GONE);
            textViewOldPrice.setVisibility(View.INVISIBLE);
            textViewPrice.setText("تماس بگیرید");
        }else if(product.isManaging_stock()){
            // A quantity of zero or below counts as out of stock.
            if(product.getStock_quantity()>0){
                textViewPrice.setTextColor(context.getResources().getColor(R.color.green_light));
                textViewPrice.setText(product.getPriceStr(context));
                // Prices are compared as ints: a price of 80000 against a regular price of 100000
                // shows 100000 struck through plus the flag, while equal prices hide both.
                if(product.getRegular_price()!=null &&
                        product.getPrice().intValue() < product.getRegular_price().intValue()){
                    textViewOldPrice.setText(product.getRegular_priceStr(context));
                    textViewOldPrice.setVisibility(View.VISIBLE);
                    // The strike-through is OR-ed onto the current paint flags so the other flags
                    // stay set.
                    textViewOldPrice.setPaintFlags(textViewOldPrice.getPaintFlags() |
                            Paint.STRIKE_THRU_TEXT_FLAG);
                    spesial.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE rather than GONE keeps the old-price space in the row layout.
                    textViewOldPrice.setVisibility(View.INVISIBLE);
                    spesial.setVisibility(View.GONE);
                }
            }else {
                textViewPrice.setTextColor(context.getResources().
                        getColor(android.R.color.holo_red_light));
                // Out of stock shows a fixed text in red in place of the price.
                textViewPrice.setText("ناموجود");
                textViewOldPrice.setVisibility(View.INVISIBLE);
                spesial.setVisibility(View.GONE);
            }
        }else {
            textViewPrice.setTextColor(context.getResources().getColor(R.color.green_light));
            textViewPrice.setText(product.getPriceStr(context));
            if(product.getRegular_price()!=null &&
                    product.getPrice().intValue() < product.getRegular_price().intValue()){
                textViewOldPrice.setText(product.getRegular_priceStr(context));
                textViewOldPrice.setVisibility(View.VISIBLE);
                textViewOldPrice.setPaintFlags(textViewOldPrice.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
                spesial.setVisibility(View.VISIBLE);
            }else {
                textViewOldPrice.setVisibility(View.INVISIBLE);
                spesial.setVisibility(View.GONE);
            }
        }

        // loading product image using Picasso library
        if(product.getFeatured_src()!=null){
            Picasso.with(context).load(product.getFeatured_src()).into(imageView);
        }else {
            // With no image source, any pending Picasso load into this recycled view is cancelled
            // and the image is cleared, so a picture for an earlier product cannot land here
            // later.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }


        // A click opens ActivityShow with the product's id.
        if(product!=null){
            // The listener is replaced on every bind, so a click opens the product most recently
            // bound to this row.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityShow.startNewInstance(context, product.getId());
                }
            });
        }

    }


}
