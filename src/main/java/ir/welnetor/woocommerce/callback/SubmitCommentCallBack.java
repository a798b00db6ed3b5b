/*
 * Callback pair: a no-argument success signal, or an error message.
 */
package ir.welnetor.woocommerce.callback;

public interface SubmitCommentCallBack {

    void onSubmitCommentSuccessAction();

    void onSubmitCommentErrorAction(String errorMessage);
}
