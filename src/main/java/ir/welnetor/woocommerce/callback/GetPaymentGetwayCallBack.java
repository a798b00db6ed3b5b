/*
 * Callback pair delivering a PaymentGetway array on success, or an error message string on
 * failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.PaymentGetway;

public interface GetPaymentGetwayCallBack {

    void onGetPaymentGetwaySuccessAction(PaymentGetway[] paymentGetwayList);

    void onGetPaymentGetwayErrorAction(String errorMessage);
}
