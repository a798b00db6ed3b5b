package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Post;

public class PostResponse extends Response {

    @SerializedName("blog")
    Post[] posts;

    /**
     * getProducts returns the Post array read from the "blog" key.
     */
    public Post[] getProducts() {
        return posts;
    }

    public void setProducts(Post[] posts) {
        this.posts = posts;
    }
}
