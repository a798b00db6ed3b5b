package ir.welnetor.woocommerce.callback;

import ir.welnetor.woocommerce.database_models.AttributeDetail;

/**
 * Despite the Product method names, success delivers an AttributeDetail.
 */
public interface GetAttrInfoCallBack {

    void onGetProductSuccessAction(AttributeDetail attributeDetail);

    void onGetProductErrorAction(String errorMessage);
}
