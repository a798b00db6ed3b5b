/*
 * Callback pair for a dislike: the affected Post on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Post;

public interface DisLikePostCallBack {

    void onDisLikePostSuccessAction(Post success);

    void onDisLikePostErrorAction(String errorMessage);
}
