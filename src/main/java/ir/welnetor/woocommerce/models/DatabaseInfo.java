/*
 * Keeps two flags about the local database, first_downloaded and is_downloading, and stores both
 * as one JSON string under the "APP_PREF_DATABASE_INFO" preference key. The static pair reads and
 * writes that string through MySharedPreferences with Gson.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.my_views.MySharedPreferences;

public class DatabaseInfo {

    @SerializedName("first_downloaded")
    boolean firstDownloaded;

    @SerializedName("is_downloading")
    boolean isDownloading;


    public DatabaseInfo(boolean firstDownloaded, boolean isDownloading) {
        this.firstDownloaded = firstDownloaded;
        this.isDownloading = isDownloading;
    }

    /**
     * Unlike the menu and login readers, an empty or missing value here yields a new instance with
     * both flags false instead of null.
     */
    public static DatabaseInfo getPreferences(Context context) {
        DatabaseInfo databaseInfo = new DatabaseInfo(false, false);
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        String json = mySharedPreferences.getStrFromPreferences("APP_PREF_DATABASE_INFO");
        if (json != null && json.length() != 0) {
            Gson gson = new Gson();
            databaseInfo = gson.fromJson(json, DatabaseInfo.class);
        }
        return databaseInfo;
    }

    /**
     * A null argument returns false without writing. Both flags are written together, so to change
     * one flag, read the object, change it and save the whole object.
     */
    public static boolean setPreferences(Context context, DatabaseInfo databaseInfo) {
        if (databaseInfo == null)
            return false;
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        Gson gson = new Gson();
        String str = gson.toJson(databaseInfo);
        mySharedPreferences.saveStrToPreferences("APP_PREF_DATABASE_INFO", str);
        return true;
    }

    public boolean isFirstDownloaded() {
        return firstDownloaded;
    }

    public void setFirstDownloaded(boolean firstDownloaded) {
        this.firstDownloaded = firstDownloaded;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }
}
