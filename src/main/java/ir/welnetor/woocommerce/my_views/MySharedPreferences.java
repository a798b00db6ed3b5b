/*
 * Wrapper over the app's default SharedPreferences that holds the application context, so keeping
 * the wrapper does not keep an Activity alive. Every save commits synchronously and blocks until
 * the write finishes. A read of a missing key returns a fixed default: false, the caller's value,
 * or null.
 */
package ir.welnetor.woocommerce.my_views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {

    Context context ;
    public SharedPreferences sharedPreferences ;
    public SharedPreferences.Editor editor ;

    public MySharedPreferences(Context context) {
        this.context = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        editor = sharedPreferences.edit();
    }

    /**
     * Each write goes through the editor created once in the constructor and commits at once, so
     * separate saves are never batched.
     */
    public void saveStrToPreferences(String key, String value ){
        editor.putString(key, value ) ;
        editor.commit();
    }

    public void saveIntToPreferences(String key, int value ){
        editor.putInt(key, value ) ;
        editor.commit();
    }

    public void saveToPreferences(String key, boolean b){
        editor.putBoolean(key,b);
        editor.commit();
    }

    public boolean getBolFromPreferences(String key) {
        return sharedPreferences.getBoolean(key,false);
    }

    public int getIntFromPreferences(String key,int defaultInput) {
        return sharedPreferences.getInt(key, defaultInput);
    }

    /**
     * Null means the key is absent; the model classes' readers also treat an empty string as
     * absent.
     */
    public String getStrFromPreferences(String key) {
        return sharedPreferences.getString(key,  null);
    }

}
