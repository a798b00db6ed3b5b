/*
 * Gives the pressed and normal states of the theme-coloured parent drawable a rounded rectangle in
 * place of a flat colour.
 */
package ir.welnetor.woocommerce.my_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * {@link MyStateListDrawable} with rounded corners.
 */
public class MyRoundedStateListDrawable extends MyStateListDrawable {

    public MyRoundedStateListDrawable(Context context) {
        super(context);
    }

    @Override
    protected Drawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is 8dp turned into pixels with the system display density, so a density of 2
        // gives 16 px.
        drawable.setCornerRadius(8 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
