/*
 * Callback contract with one method that receives an added Comment.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Comment;

public interface AddCommentCallback {

    void onAddComment(Comment comment);
}
