/*
 * Callback pair delivering a success string, or an error message.
 */
package ir.welnetor.woocommerce.callback;

public interface GetNonceCallBack {

    void onGetNonceSuccessAction(String success);

    void onGetNonceErrorAction(String errorMessage);
}
