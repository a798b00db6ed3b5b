/*
 * Callback pair delivering a MostVisitedResponse on success, or an error message string on
 * failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.responses.MostVisitedResponse;

public interface GetMostVisitedCallBack {

    void onGetMostVisitedSuccessAction(MostVisitedResponse success);

    void onGetMostVisitedErrorAction(String errorMessage);
}
