package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.ShoppingCartItem;

/**
 * Gson fills four int totals (discount, number, price_total, price_total_sub) and the "carts"
 * array of ShoppingCartItem. Plain getters and setters expose each of them.
 */
public class ShoppingCartListResponse extends Response {

    /**
     * Any missing numeric key leaves its field at 0.
     */
    @SerializedName("discount")
    int discount;

    @SerializedName("number")
    int number;

    /**
     * These are int fields, so a fractional JSON value such as 12.5 fails to parse rather than
     * being rounded.
     */
    @SerializedName("price_total")
    int price_total;

    @SerializedName("price_total_sub")
    int price_total_sub;

    /**
     * If "carts" is absent, this stays null and is not an empty array.
     */
    @SerializedName("carts")
    ShoppingCartItem[] shoppingCartItems;

    public ShoppingCartItem[] getShoppingCartItems() {
        return shoppingCartItems;
    }

    public void setShoppingCartItems(ShoppingCartItem[] shoppingCartItems) {
        this.shoppingCartItems = shoppingCartItems;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPrice_total() {
        return price_total;
    }

    public void setPrice_total(int price_total) {
        this.price_total = price_total;
    }

    public int getPrice_total_sub() {
        return price_total_sub;
    }

    public void setPrice_total_sub(int price_total_sub) {
        this.price_total_sub = price_total_sub;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
