package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Slider;

/**
 * Shares onGetSlidersErrorAction with GetBannerCallBack, while the success methods differ only by
 * parameter type.
 */
public interface GetSliderCallBack {

    void onGetSlidersSuccessAction(Slider[] success);

    void onGetSlidersErrorAction(String errorMessage);
}
