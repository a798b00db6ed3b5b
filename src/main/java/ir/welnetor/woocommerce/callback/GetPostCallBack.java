/*
 * Callback pair delivering a Post array on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Post;

public interface GetPostCallBack {

    void onGetPostSuccessAction(Post[] success);

    void onGetPostErrorAction(String errorMessage);
}
