/*
 * Callback pair delivering one AttributeDetail on success, or an error message string on failure.
 */
package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.AttributeDetail;

public interface GetAttrInfoCallBack {

    void onGetAttrInfoSuccessAction(AttributeDetail attributeDetail);

    void onGetAttrInfoErrorAction(String errorMessage);
}
