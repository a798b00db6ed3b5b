/*
 * Callback pair delivering the registered User, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.User;

public interface RegisterCallBack {

    void onRegisterSuccessAction(User user);

    void onRegisterErrorAction(String errorMessage);
}
