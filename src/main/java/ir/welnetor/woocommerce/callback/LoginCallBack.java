/*
 * Callback pair delivering the logged-in User, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.User;

public interface LoginCallBack {

    void onLoginSuccessAction(User user);

    void onLoginErrorAction(String errorMessage);
}
