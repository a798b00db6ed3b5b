/*
 * Callback pair delivering PreferencesInfo on response, or an error message on failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.PreferencesInfo;

public interface GetAppPreferencesCallBack {

    void onResponseAction(PreferencesInfo preferencesInfo);

    void onErrorAction(String errorMessage);
}
