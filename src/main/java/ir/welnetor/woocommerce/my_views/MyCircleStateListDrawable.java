package ir.welnetor.woocommerce.my_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * {@link MyStateListDrawable} as a circle, the background of the drawer's cart badge.
 */
public class MyCircleStateListDrawable extends MyStateListDrawable {

    public MyCircleStateListDrawable(Context context) {
        super(context);
    }

    @Override
    protected Drawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
