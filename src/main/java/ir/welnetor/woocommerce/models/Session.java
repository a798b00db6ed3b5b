/*
 * Gson model holding a session key string and a long read from expire_date_milli.
 */
package ir.welnetor.woocommerce.models;

import com.google.gson.annotations.SerializedName;

public class Session {

    @SerializedName("key")
    String key;

    @SerializedName("expire_date_milli")
    long expire_date_milli;
}
