/*
 * Callback pair delivering the affected Product on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Product;

public interface LikeProductCallBack {

    void onLikeProductSuccessAction(Product success);

    void onLikeProductErrorAction(String errorMessage);
}
