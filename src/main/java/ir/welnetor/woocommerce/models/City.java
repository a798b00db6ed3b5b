/*
 * Gson model holding an int id and a String name read from JSON.
 */
package ir.welnetor.woocommerce.models;

import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;
}
