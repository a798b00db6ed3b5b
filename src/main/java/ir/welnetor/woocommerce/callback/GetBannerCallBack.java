/*
 * Callback pair delivering a BannerResponse on success, or an error message string.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.responses.BannerResponse;

public interface GetBannerCallBack {

    void onGetBannersSuccessAction(BannerResponse success);

    void onGetBannersErrorAction(String errorMessage);
}
