/*
 * Adapts MostVisited records to the shared list_single_card product cards. For each position it
 * unwraps the record's Product and passes it with the stored context to the holder's bind method.
 * The list is stored as passed, so its size at bind time decides which positions exist.
 */
package ir.welnetor.woocommerce.DashboardList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.welnetor.woocommerce.ProductViewHOlder;
import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.database_models.MostVisited;
import ir.welnetor.woocommerce.database_models.Product;

import java.util.List;

public class MostVisitedAdapter extends RecyclerView.Adapter<ProductViewHOlder> {
    private List<MostVisited> itemsList;
    private Context mContext;

    public MostVisitedAdapter(Context context, List<MostVisited> itemsList) {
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

        // Each position must hold a non-null record, because getProduct is called on it without a
        // check.
        MostVisited mustVisited = itemsList.get(position);
        // A null product leaves the card hidden, so a recycled holder shows nothing of its
        // previous content.
        Product product = mustVisited.getProduct();
        holder.itemView.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);
        if ( product != null){
            holder.bind(product, mContext);
        }
    }
    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView never asks to bind a position.
        return (null != itemsList ? itemsList.size() : 0);
    }
}
