/*
 * Callback pair delivering a single Product on success, or an error message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Product;

public interface GetProductCallBack {

    void onGetProductSuccessAction(Product success);

    void onGetProductErrorAction(String errorMessage);
}
