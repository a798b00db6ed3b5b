/*
 * Holds the shop's contact and social details, which Gson fills from keys such as company_name and
 * website_url. A copy is kept as JSON in shared preferences under the single key
 * app_pref_about_us. setPreferences writes that copy and getPreferences reads it back, so the
 * saved details can only be read after a set has run.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.my_views.MySharedPreferences;

public class AboutUsInfo {

    @SerializedName("company_name")
    String companyName;

    @SerializedName("company_slogan")
    String companySlogan;

    @SerializedName("email")
    String email;

    @SerializedName("address")
    String address;

    @SerializedName("website_url")
    String webSiteUrl;

    @SerializedName("phone")
    String phone;

    @SerializedName("instagram")
    String instagram;

    @SerializedName("telegram")
    String telegram;

    public AboutUsInfo() {
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanySlogan() {
        return companySlogan;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTelegram() {
        return telegram;
    }

    // Never null: MainActivity reads it without a check, so an empty instance stands in.
    public static AboutUsInfo getPreferences(Context context) {
        String inStr = new MySharedPreferences(context).getStrFromPreferences("app_pref_about_us");
        AboutUsInfo aboutUsInfo = null;
        // An absent or empty stored string skips parsing, so a first launch gets the empty
        // instance below.
        if (inStr != null && inStr.length() != 0)
            aboutUsInfo = new Gson().fromJson(inStr, AboutUsInfo.class);
        return aboutUsInfo == null ? new AboutUsInfo() : aboutUsInfo;
    }

    public static boolean setPreferences(Context context, AboutUsInfo aboutUsInfo) {
        // A null argument writes nothing and returns false, so any earlier stored copy stays in
        // place.
        if (aboutUsInfo == null)
            return false;
        new MySharedPreferences(context).saveStrToPreferences("app_pref_about_us", new Gson().toJson(aboutUsInfo));
        return true;
    }
}
