package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a nonce string read by Gson from the "nonce" key.
 */
public class GetNonceResponse extends Response {
    @SerializedName("nonce")
    String nonce;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
