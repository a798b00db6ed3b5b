/*
 * Callback pair delivering an Author array on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Author;

public interface GetAuthorCallBack {

    void onGetAuthorSuccessAction(Author[] success);

    void onGetAuthorErrorAction(String errorMessage);
}
