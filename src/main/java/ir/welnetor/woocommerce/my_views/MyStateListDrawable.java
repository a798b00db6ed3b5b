/*
 * Builds a two-state background from the primary colour stored in the theme preferences.
 * Subclasses change only shape(), which the constructor calls once for each state.
 */
package ir.welnetor.woocommerce.my_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import ir.welnetor.woocommerce.models.ThemeInfo;

/**
 * The theme's primary colour, a darker shade of it while pressed.
 */
public class MyStateListDrawable extends StateListDrawable {

    public MyStateListDrawable(Context context) {
        int color = ThemeInfo.getPreferences(context).getPrimaryColorInt();
        // The pressed entry must be added first, because the state list uses the first entry that
        // matches and the empty set matches every state.
        addState(new int[]{android.R.attr.state_pressed}, shape(darker(color)));
        addState(new int[]{}, shape(color));
    }

    protected Drawable shape(int color) {
        return new ColorDrawable(color);
    }

    static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness is scaled, to 80%, so a value of 1.0 becomes 0.8 while hue, saturation
        // and alpha stay the same.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
