package ir.welnetor.woocommerce;

import android.util.Log;

/**
 * Every tag is a fixed prefix plus the class's simple name, for example "~~~ Logger
 * ~~~/FragmentLastProductList".
 */
public class Logger {
    /**
     *
     * @param aClass class whose simple name is added to the log tag
     * @param msg message to log
     */
    public static void loge(Class aClass, String msg ) {
        Log.e("~~~ Logger ~~~/" + aClass.getSimpleName(),msg);
    }

    /**
     * @param aClass class whose simple name is added to the log tag
     * @param msg message to log
     */
    public static void logd(Class aClass, String msg) {
        Log.d("~~~ Logger ~~~/" + aClass.getSimpleName(),msg);
    }
}
