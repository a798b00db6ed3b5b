/*
 * Holds the splash-screen settings (logo URL, app name, version number and update link), which
 * Gson maps from snake_case JSON keys. The whole object is persisted as one JSON string under the
 * "app_pref_splash" preference key. setPreferences writes it and getPreferences reads it back, so
 * a read returns null until a write has happened.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.my_views.MySharedPreferences;

public class SplashInfo {

    @SerializedName("logo_url")
    String logoUrl ;

    @SerializedName("app_name")
    String app_name ;

    @SerializedName("app_version")
    int app_version;

    @SerializedName("link_update")
    String link_update ;

    /**
     * The description argument fills app_name, and link_update stays null unless Gson fills it
     * from JSON, since no setter for it exists here.
     */
    public SplashInfo(String logoUrl, String description, int app_version) {
        this.logoUrl = logoUrl;
        this.app_name = description;
        this.app_version = app_version;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * getDescription and getApp_name read the same field, so setDescription and setApp_name
     * overwrite each other.
     */
    public String getDescription() {
        return app_name;
    }

    public void setDescription(String description) {
        this.app_name = description;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public String getLink_update() {
        return link_update;
    }

    /**
     * Returns null when the key is absent or holds an empty string. Otherwise Gson rebuilds the
     * object, and any field missing from the stored JSON keeps its Java default (null or 0).
     */
    public static SplashInfo getPreferences(Context context){
        String inStr = new MySharedPreferences(context).getStrFromPreferences("app_pref_splash");
        SplashInfo splashInfo = null;
        if(inStr != null && inStr.length() != 0)
            splashInfo = new Gson().fromJson(inStr, SplashInfo.class);
        return splashInfo;
    }

    /**
     * A null argument is refused with false and leaves the stored value untouched; otherwise the
     * new JSON replaces whatever was saved before and true is returned.
     */
    public static boolean setPreferences(Context context, SplashInfo splashInfo){
        if(splashInfo == null)
            return false;
        new MySharedPreferences(context).saveStrToPreferences("app_pref_splash", new Gson().toJson(splashInfo));
        return true;
    }

}
