package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.responses.BannerResponse;

/**
 * The error method matches GetSliderCallBack's, so a class implementing both shares one handler.
 */
public interface GetBannerCallBack {

    void onGetSlidersSuccessAction(BannerResponse success);

    void onGetSlidersErrorAction(String errorMessage);
}
