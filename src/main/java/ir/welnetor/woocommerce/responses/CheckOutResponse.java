/*
 * Adds the url key of a checkout answer to the envelope.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

public class CheckOutResponse extends Response {

    @SerializedName("url")
    String url;

    public String getUrl() {
        return url;
    }
}
