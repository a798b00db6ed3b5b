/*
 * Adapts a plain list of Product rows to list_single_card cards, passing each product with the
 * stored context to the holder's bind method. The fragment gives it the newest products, already
 * ordered by descending id.
 */
package ir.welnetor.woocommerce.DashboardList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.welnetor.woocommerce.ProductViewHOlder;
import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.database_models.Product;

import java.util.List;

public class LastAdapter extends RecyclerView.Adapter<ProductViewHOlder> {
    private List<Product> itemsList;
    private Context mContext;

    public LastAdapter(Context context, List<Product> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public ProductViewHOlder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_single_card, viewGroup, false);

        return new ProductViewHOlder(v);
    }

    @Override
    public void onBindViewHolder(ProductViewHOlder holder, int position) {

        Product product =itemsList.get(position);
        // A null entry skips binding, and the card's visibility is left as it was.
        if ( product != null){
            holder.bind(product, mContext);
        }
    }
    @Override
    public int getItemCount() {
        // A null list reports zero items, so no position is ever bound.
        return (null != itemsList ? itemsList.size() : 0);
    }
}
