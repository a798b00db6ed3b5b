/*
 * An id and name pair for a country, built from a key and a value or filled by Gson from the id
 * and name keys.
 */
package ir.welnetor.woocommerce.models;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    public Country(String key, String value) {
        this.id = key;
        this.name = value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
