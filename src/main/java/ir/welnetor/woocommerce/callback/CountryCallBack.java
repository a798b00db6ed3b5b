/*
 * Callback pair delivering a List of Country on success, or an error message otherwise.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.Country;

import java.util.List;

public interface CountryCallBack {

    void onGetCountryListSuccessAction(List<Country> country);

    void onGetCountryListErrorAction(String errorMessage);
}
