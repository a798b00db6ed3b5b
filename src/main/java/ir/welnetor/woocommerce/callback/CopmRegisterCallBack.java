/*
 * Callback pair for CopmRegister: the resulting User on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.User;

public interface CopmRegisterCallBack {

    void onCopmRegisterSuccessAction(User success);

    void onCopmRegisterErrorAction(String errorMessage);
}
