/*
 * Callback pair delivering a Category array on success, or an error message string.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.Category;

public interface GetCategoryCallBack {

    void onGetCategoriesSuccessAction(Category[] success);

    void onGetCategoriesErrorAction(String errorMessage);
}
