/*
 * Callback pair: a no-argument response signal, or an error message string.
 */
package ir.welnetor.woocommerce.callback;

public interface SimpleCallbsck {

    void onResponseAction();

    void onErrorAction(String errorMessage);
}
