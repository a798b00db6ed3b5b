package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.models.ShippingMethod;

/**
 * Gson reads the "shipping" JSON array into ShippingMethod objects.
 */
public class ShippingMethodResponse extends Response {

    /**
     * An absent key leaves this array null, so callers should check it before iterating.
     */
    @SerializedName("shipping")
    ShippingMethod[] shippingMethods;

    public ShippingMethod[] getShippingMethods() {
        return shippingMethods;
    }

    public void setShippingMethods(ShippingMethod[] shippingMethods) {
        this.shippingMethods = shippingMethods;
    }
}
