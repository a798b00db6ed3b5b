/*
 * Adds the most-visited products, read from the products key, to the status and message envelope.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Product;

public class MostVisitedResponse extends Response {

    @SerializedName("products")
    Product[] products;

    public Product[] getProducts() {
        return products;
    }
}
