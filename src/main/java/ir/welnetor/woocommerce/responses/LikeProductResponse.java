package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Product;

public class LikeProductResponse extends Response {
    /**
     * The liked product arrives under "entity"; the accessors call it post.
     */
    @SerializedName("entity")
    Product post;

    public Product getPost() {
        return post;
    }

    public void setPost(Product post) {
        this.post = post;
    }
}
