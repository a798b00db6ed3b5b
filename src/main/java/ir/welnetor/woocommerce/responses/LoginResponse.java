/*
 * Adds the e-mail and user name that the server returns after a login to the envelope.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends Response {

    @SerializedName("email")
    String email;

    @SerializedName("username")
    String username;

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }
}
