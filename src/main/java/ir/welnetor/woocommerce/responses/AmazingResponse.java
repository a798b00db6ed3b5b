/*
 * Gson fills the products array from the JSON key "products".
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Product;

public class AmazingResponse extends Response {

    @SerializedName("products")
    Product[] products;
}
