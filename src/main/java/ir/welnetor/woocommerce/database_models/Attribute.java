/*
 * Holds a product attribute as read by Gson from JSON: its name, shown title, possible options and
 * whether it defines variations. Serializable so it can go into intents or bundles.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attribute implements Serializable {

    @SerializedName("name")
    String name;

    @SerializedName("title")
    String title;

    @SerializedName("options")
    String[] options;

    @SerializedName("variation")
    boolean variation;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String[] getOptions() {
        return options;
    }

    public boolean isVariation() {
        return variation;
    }
}
