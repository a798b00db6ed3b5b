package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.models.PreferencesInfo;

/**
 * Gson reads the "entities" object into a single PreferencesInfo, reached through its getter and
 * setter.
 */
public class AppPreferencesResponse extends Response {

    /**
     * The JSON key here is "entities", so it does not match the field name.
     */
    @SerializedName("entities")
    PreferencesInfo preferencesInfo;

    public PreferencesInfo getPreferencesInfo() {
        return preferencesInfo;
    }

    public void setPreferencesInfo(PreferencesInfo preferencesInfo) {
        this.preferencesInfo = preferencesInfo;
    }
}
