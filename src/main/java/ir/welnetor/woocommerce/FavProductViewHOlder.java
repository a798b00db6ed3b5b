/*
 * Holds the views of one favourite-product row so that a RecyclerView adapter can fill them
 * without repeated lookups. The constructor finds each view by id in the inflated row and keeps
 * the row itself as root.
 */
package ir.welnetor.woocommerce;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FavProductViewHOlder extends RecyclerView.ViewHolder {
    public View root;
    public TextView textViewTitle;
    public TextView textViewCaption;
    public TextView textViewPrice;
    public TextView textViewOldPrice;
    public ImageView imageView;
    public View addToBasket;
    public View btn_delete;
    public View spesial;
    public View boxTimer;

    /**
     * The constructor does not assign this field, so it stays null here.
     */
    CounterClass counterClass;

    public FavProductViewHOlder(View itemView) {
        super(itemView);

        this.textViewTitle = itemView.findViewById(R.id.tv_title);
        this.textViewCaption = itemView.findViewById(R.id.tv_description);
        this.textViewPrice = itemView.findViewById(R.id.tv_price);
        this.spesial = itemView.findViewById(R.id.flag_special);
        this.textViewOldPrice = itemView.findViewById(R.id.tv_old_price);
        this.imageView = itemView.findViewById(R.id.image);
        this.btn_delete = itemView.findViewById(R.id.btn_delete);
        this.boxTimer = itemView.findViewById(R.id.box_timer);
        this.addToBasket = itemView.findViewById(R.id.btn_add_to_basket);

        root = itemView;
    }
}
