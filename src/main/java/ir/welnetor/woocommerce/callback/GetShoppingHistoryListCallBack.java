/*
 * Callback pair delivering a ShoppingHistory array on success, or an error message string on
 * failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.ShoppingHistory;

public interface GetShoppingHistoryListCallBack {

    void onGetShoppingHistoryListSuccessAction(ShoppingHistory[] success);

    void onGetShoppingHistoryListErrorAction(String errorMessage);

}
