/*
 * Stores the chosen language in shared preferences and builds contexts whose resources and layout
 * direction follow it. onAttach reads the stored choice, setLocale saves a new one, and both end
 * in updateResources.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import ir.welnetor.woocommerce.my_views.MySharedPreferences;

/**
 * Keeps the chosen UI language ("fa" or "en", Persian by default) and applies it to contexts.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "app_pref_language";

    public static Context onAttach(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        String language = new MySharedPreferences(context).getStrFromPreferences(SELECTED_LANGUAGE);
        // Nothing stored yet means Persian.
        return language == null ? "fa" : language;
    }

    public static Context setLocale(Context context, String language) {
        new MySharedPreferences(context).saveStrToPreferences(SELECTED_LANGUAGE, language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Also sets the JVM default, so formatting that uses the default locale follows the
        // choice.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Persian gives right-to-left layouts, English left-to-right.
        configuration.setLayoutDirection(locale);
        // Returns a new context; the caller must use it for the change to take effect.
        return context.createConfigurationContext(configuration);
    }
}
