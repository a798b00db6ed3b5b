/*
 * Callback pair delivering a Comment array on success, or an error message string.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Comment;

public interface GetCommentsCallBack {

    void onGetCommentsSuccessAction(Comment[] comments);

    void onGetCommentsErrorAction(String errorMessage);
}
