/*
 * Callback pair delivering a BestSellingResponse on success, or an error message string on
 * failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.responses.BestSellingResponse;

public interface GetBestSellingCallBack {

    void onGetBestSellingSuccessAction(BestSellingResponse success);

    void onGetBestSellingErrorAction(String errorMessage);
}
