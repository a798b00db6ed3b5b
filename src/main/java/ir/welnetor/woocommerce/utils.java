/*
 * Reads the screen height in pixels from the context's display metrics.
 */
package ir.welnetor.woocommerce;

import android.content.Context;

public class utils {

    public static int getScreenHeightPX(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
