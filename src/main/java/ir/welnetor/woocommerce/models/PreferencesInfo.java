/*
 * Gson model for the app settings payload, grouping splash, about-us, theme and menu parts with a
 * language string. save hands each part to its own class's setPreferences, so each of those four
 * parts is stored under its own preference key and read back separately.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class PreferencesInfo {

    @SerializedName("splash")
    SplashInfo splashInfo;


    @SerializedName("about_us")
    AboutUsInfo aboutUsInfo;

    @SerializedName("language")
    String language;

    @SerializedName("theme")
    ThemeInfo themeInfo;

    @SerializedName("menus")
    CustomMenusInfo customMenusInfo;


    public SplashInfo getSplashInfo() {
        return splashInfo;
    }

    public void setSplashInfo(SplashInfo splashInfo) {
        this.splashInfo = splashInfo;
    }

    public AboutUsInfo getAboutUsInfo() {
        return aboutUsInfo;
    }

    public void setAboutUsInfo(AboutUsInfo aboutUsInfo) {
        this.aboutUsInfo = aboutUsInfo;
    }

    public void setPreferences() {

    }

    public ThemeInfo getThemeInfo() {
        return themeInfo;
    }

    public void setThemeInfo(ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    public CustomMenusInfo getCustomMenusInfo() {
        return customMenusInfo;
    }

    public void setCustomMenusInfo(CustomMenusInfo customMenusInfo) {
        this.customMenusInfo = customMenusInfo;
    }

    /**
     * Writes the four parts in turn; the language string is not written here. For a null menu
     * part, CustomMenusInfo returns false and keeps its earlier stored value.
     */
    public void save(Context context) {
        SplashInfo.setPreferences(context, getSplashInfo());
        ThemeInfo.setPreferences(context, getThemeInfo());
        AboutUsInfo.setPreferences(context, getAboutUsInfo());
        CustomMenusInfo.setPreferences(context, getCustomMenusInfo());
    }
}
