package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

// Envelope of every server answer; subclasses add their payload keys and must not map these two.
public class Response {

    @SerializedName("status")
    String status;

    @SerializedName("message")
    String message;

    public boolean statusIsOk() {
        return "ok".equalsIgnoreCase(status);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
