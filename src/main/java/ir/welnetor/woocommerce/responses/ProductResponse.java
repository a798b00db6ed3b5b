/*
 * Adds a single product, read from the product key, to the envelope.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Product;

public class ProductResponse extends Response {

    @SerializedName("product")
    Product product;

    public Product getProduct() {
        return product;
    }
}
