/*
 * A shipping method's id and title; only Gson fills them, since nothing in the class writes them.
 */
package ir.welnetor.woocommerce.models;

import com.google.gson.annotations.SerializedName;

public class ShippingMethod {

    @SerializedName("id")
    String id;

    @SerializedName("title")
    String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
