/*
 * One line of the shopping cart as read by Gson from the server: its key, product, title,
 * quantity, unit price, line total and image. It is not a SugarRecord, so it has no table.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;

public class ShoppingCartItem {

    @SerializedName("key")
    String key;

    @SerializedName("product_id")
    long product_id;

    @SerializedName("title")
    String title;

    @SerializedName("quantity")
    int quantity;

    @SerializedName("price")
    long price;

    @SerializedName("price_total")
    long price_total;

    @SerializedName("image")
    String image;

    public String getKey() {
        return key;
    }

    public long getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Changes only the quantity; nothing here recomputes price_total from quantity and price, so a
     * caller changing one sets the other as well.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getPrice() {
        return price;
    }

    public long getPrice_total() {
        return price_total;
    }

    /**
     * Sets the line total directly; it is not derived from price and quantity here.
     */
    public void setPrice_total(long price_total) {
        this.price_total = price_total;
    }

    public String getImage() {
        return image;
    }
}
