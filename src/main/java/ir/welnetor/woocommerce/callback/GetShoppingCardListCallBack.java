/*
 * Callback pair delivering a ShoppingCartListResponse on success, or an error message string on
 * failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.responses.ShoppingCartListResponse;

public interface GetShoppingCardListCallBack {

    void onGetShoppingCardListSuccessAction(ShoppingCartListResponse success);

    void onGetShoppingCardListErrorAction(String errorMessage);

}
