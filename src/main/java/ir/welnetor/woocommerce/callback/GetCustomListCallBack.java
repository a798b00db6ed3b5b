/*
 * Callback pair delivering a CustomListResponse on success, or an error message string.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.responses.CustomListResponse;

public interface GetCustomListCallBack {

    void onGetCustomListSuccessAction(CustomListResponse success);

    void onGetCustomListErrorAction(String errorMessage);
}
