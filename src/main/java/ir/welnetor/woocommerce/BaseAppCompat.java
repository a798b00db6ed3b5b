package ir.welnetor.woocommerce;

/**
 * The base of the app's screens: each follows the language chosen through {@link LocaleHelper}.
 */
public class BaseAppCompat extends LocaleHelperActivity {
}
