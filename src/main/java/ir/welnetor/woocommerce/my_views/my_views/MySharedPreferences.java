/*
 * Wraps the app's default SharedPreferences, opened through the application context, with typed
 * save and read helpers. One Editor is created in the constructor and reused by every save call,
 * and each save commits at once.
 */
package ir.welnetor.woocommerce.my_views.my_views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {
    Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public MySharedPreferences(Context c) {
        this.context = c;
        // Using the application context means that holding this object does not keep an Activity
        // alive.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
        editor = sharedPreferences.edit();
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveStrToPreferences(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public void saveIntToPreferences(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public void saveToPreferences(String key, boolean b) {
        this.editor.putBoolean(key, b);
        this.editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBolFromPreferences(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * The caller supplies the fallback for a missing key.
     */
    public int getIntFromPreferences(String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    /**
     * A missing key returns null, so callers must check for it.
     */
    public String getStrFromPreferences(String key) {
        return sharedPreferences.getString(key, null);
    }
}
