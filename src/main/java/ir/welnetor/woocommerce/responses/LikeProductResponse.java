package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Product;

/**
 * Gson deserializes the product from the JSON "entity" key and exposes it through a getter and
 * setter.
 */
public class LikeProductResponse extends Response {
    /**
     * The liked product arrives under "entity".
     */
    @SerializedName("entity")
    Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
