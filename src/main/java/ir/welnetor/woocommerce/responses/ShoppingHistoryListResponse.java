package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.ShoppingHistory;

/**
 * Gson reads the "orders" JSON array into ShoppingHistory objects, exposed through a getter and
 * setter.
 */
public class ShoppingHistoryListResponse extends Response {

    /**
     * The JSON key is "orders", so it differs from the field name.
     */
    @SerializedName("orders")
    ShoppingHistory[] shoppingHistories;

    public ShoppingHistory[] getShoppingHistories() {
        return shoppingHistories;
    }

    public void setShoppingHistories(ShoppingHistory[] shoppingHistories) {
        this.shoppingHistories = shoppingHistories;
    }
}
