package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Post;

public class PostResponse extends Response {

    @SerializedName("blog")
    Post[] posts;

    /**
     * getPosts returns the Post array read from the "blog" key.
     */
    public Post[] getPosts() {
        return posts;
    }

    public void setPosts(Post[] posts) {
        this.posts = posts;
    }
}
