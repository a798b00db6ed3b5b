/*
 * Adds the user's account and billing fields, parsed as a User from the user key.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.models.User;

public class GetUserMetaResponse extends Response {

    @SerializedName("user")
    User user;

    public User getUser() {
        return user;
    }
}
