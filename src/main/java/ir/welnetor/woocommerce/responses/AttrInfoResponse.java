package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.AttributeDetail;

/**
 * Gson maps the JSON "product" object onto an AttributeDetail, exposed through a plain getter and
 * setter.
 */
public class AttrInfoResponse extends Response {

    /**
     * The key is "product", even though the type is AttributeDetail.
     */
    @SerializedName("product")
    AttributeDetail attributeDetail;

    public AttributeDetail getAttributeDetail() {
        return attributeDetail;
    }

    public void setAttributeDetail(AttributeDetail attributeDetail) {
        this.attributeDetail = attributeDetail;
    }
}
