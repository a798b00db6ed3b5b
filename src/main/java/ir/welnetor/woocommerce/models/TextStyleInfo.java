/*
 * Holds the font name for text styling, mapped from the "font_name" JSON key, and reads it back
 * from the "app_pref_text_style" preference as JSON.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.my_views.MySharedPreferences;

public class TextStyleInfo {

    public TextStyleInfo() {
    }

    public TextStyleInfo(String fontName) {
        this.fontName = fontName;
    }

    @SerializedName("font_name")
    String fontName ;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Returns null when nothing, or only an empty string, is stored under the key; otherwise Gson
     * decodes the JSON, leaving fontName null if the stored JSON lacks "font_name".
     */
    public static TextStyleInfo getStyleInfo(Context context){
        String inStr = new MySharedPreferences(context).getStrFromPreferences("app_pref_text_style");
        TextStyleInfo styleInfo = null;
        if(inStr != null && inStr.length() != 0)
            styleInfo = new Gson().fromJson(inStr, TextStyleInfo.class);
        return styleInfo;
    }

    /**
     * Returns false without writing when splashInfo is null; otherwise it stores the Gson JSON of
     * the argument under the text-style key and returns true.
     */
    public boolean updateSplashInfo(Context context , SplashInfo splashInfo){
        if(splashInfo == null)
            return false;
        new MySharedPreferences(context).saveStrToPreferences("app_pref_text_style", new Gson().toJson(splashInfo));
        return true;
    }

}
