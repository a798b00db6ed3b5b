/*
 * Callback pair delivering a Slider array on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Slider;

public interface GetSliderCallBack {

    void onGetSlidersSuccessAction(Slider[] success);

    void onGetSlidersErrorAction(String errorMessage);
}
