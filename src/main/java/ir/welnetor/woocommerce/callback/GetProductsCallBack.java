/*
 * Callback pair delivering a Product array with a pagination string, or an error message on
 * failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Product;

public interface GetProductsCallBack {

    void onGetProductsSuccessAction(Product[] products, String productsPagination);

    void onGetProductsErrorAction(String errorMessage);
}
