/*
 * Callback pair delivering a Product array plus start and finish date strings, or an error
 * message.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Product;

public interface GetAmazingCallBack {

    void onGetAmazingSuccessAction(Product[] products, String startDate, String finishDate);

    void onGetAmazingErrorAction(String errorMessage);
}
