/*
 * Backs one horizontal strip of product cards. The dashboard hands it the list of one section.
 * Each item may wrap a product (LastProduct, MostVisited, BestSelling or Amazing) or be a Product
 * itself. onBindViewHolder unwraps the item to a Product and passes it to ProductViewHOlder.bind,
 * together with the context. Cards are inflated from list_single_card.
 */
package ir.welnetor.woocommerce.DashboardList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.welnetor.woocommerce.ProductViewHOlder;
import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.BestSelling;
import ir.welnetor.woocommerce.database_models.LastProduct;
import ir.welnetor.woocommerce.database_models.MostVisited;
import ir.welnetor.woocommerce.database_models.Product;

import java.util.List;

public class SectionListDataAdapter extends RecyclerView.Adapter<ProductViewHOlder> {

    /**
     * This is the same list object the caller passed in, so it is shared with the dashboard
     * section it came from.
     */
    private List<Object> itemsList;
    private Context mContext;

    public SectionListDataAdapter(Context context, List<Object> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }


    @Override
    public ProductViewHOlder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Inflating with the parent and attachToRoot set to false keeps the card's layout params
        // without adding the card to the parent twice.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_single_card, viewGroup, false);
        return new ProductViewHOlder(v);
    }

    @Override
    public void onBindViewHolder(ProductViewHOlder holder, final int position) {
        // Items may be wrappers around a product or a product itself
        Product product = null;
        // The checks run in this order and a later match overwrites an earlier one. An item of any
        // other type leaves product null.
        if (itemsList.get(position) instanceof LastProduct) {
            LastProduct lastProduct = (LastProduct) itemsList.get(position);
            product = lastProduct.getProduct();
        }
        if (itemsList.get(position) instanceof MostVisited) {
            MostVisited mustVisited = (MostVisited) itemsList.get(position);
            product = mustVisited.getProduct();
        }
        if (itemsList.get(position) instanceof BestSelling) {
            BestSelling bestSelling = (BestSelling) itemsList.get(position);
            product = bestSelling.getProduct();
        }
        if (itemsList.get(position) instanceof Amazing) {
            Amazing amazing = (Amazing) itemsList.get(position);
            product = amazing.getProduct();
        }
        if (itemsList.get(position) instanceof Product) {
            product = (Product) itemsList.get(position);
        }
        // When no product is found, bind is skipped and the card is hidden, so nothing it showed
        // before stays on screen.
        holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
        if (product != null) {
            holder.bind(product, mContext);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip.
        return (null != itemsList ? itemsList.size() : 0);
    }
}
