/*
 * Callback pair for checkout: a success string, or an error message.
 */
package ir.welnetor.woocommerce.callback;

public interface CheckoutCallBack {

    void onCheckoutSuccessAction(String success);

    void onCheckoutErrorAction(String errorMessage);
}
