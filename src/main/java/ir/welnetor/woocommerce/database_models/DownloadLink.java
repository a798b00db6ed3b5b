/*
 * A named download address read by Gson from JSON; Serializable so it can go into intents or
 * bundles.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DownloadLink implements Serializable {

    @SerializedName("name")
    String name;

    @SerializedName("url")
    String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
