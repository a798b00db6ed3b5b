/*
 * Callback pair delivering a Post array on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Post;

public interface GetPostsCallBack {

    void onGetPostsSuccessAction(Post[] posts);

    void onGetPostsErrorAction(String errorMessage);
}
