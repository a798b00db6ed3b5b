/*
 * Callback pair delivering a List of State on success, or an error message otherwise.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.models.State;

import java.util.List;

public interface StateCallBack {

    void onGetStateListSuccessAction(List<State> state);

    void onGetStateListErrorAction(String errorMessage);
}
