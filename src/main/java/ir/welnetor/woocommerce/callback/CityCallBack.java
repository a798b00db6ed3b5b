/*
 * Callback pair delivering a City array on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.City;

public interface CityCallBack {

    void onGetCityListSuccessAction(City[] cities);

    void onGetCityListErrorAction(String errorMessage);
}
