/*
 * The two user kinds, which Gson serializes under their @SerializedName strings.
 */
package ir.welnetor.woocommerce;

import com.google.gson.annotations.SerializedName;

public enum UserType {
    @SerializedName("user_type_user")
    USER,

    @SerializedName("user_type_quest")
    GUEST
}
