/*
 * Callback pair delivering an int count on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

public interface GetShoppingCardCountCallback {

    void onGetShoppingCardCountSuccessAction(int count);

    void onGetShoppingCardCountErrorAction(String errorMessage);

}
