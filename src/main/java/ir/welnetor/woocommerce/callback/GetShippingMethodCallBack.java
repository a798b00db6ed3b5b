/*
 * Callback pair delivering a ShippingMethod array on success, or an error message string on
 * failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.ShippingMethod;

public interface GetShippingMethodCallBack {

    void onGetShippingMethodSuccessAction(ShippingMethod[] success);

    void onGetShippingMethodErrorAction(String errorMessage);
}
