package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.models.PaymentGetway;

/**
 * Gson reads the "gateways" JSON array into PaymentGetway objects, exposed through a getter and
 * setter.
 */
public class PaymentGetwayResponse extends Response {

    /**
     * A missing key leaves this array null rather than empty.
     */
    @SerializedName("gateways")
    PaymentGetway[] paymentGetways;

    public PaymentGetway[] getPaymentGetways() {
        return paymentGetways;
    }

    public void setPaymentGetways(PaymentGetway[] paymentGetways) {
        this.paymentGetways = paymentGetways;
    }
}
