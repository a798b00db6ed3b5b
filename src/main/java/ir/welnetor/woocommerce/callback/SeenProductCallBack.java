/*
 * Callback pair: a no-argument success signal, or an error message.
 */
package ir.welnetor.woocommerce.callback;

public interface SeenProductCallBack {

    void onSeenProductSuccessAction();

    void onSeenProductErrorAction(String errorMessage);
}
