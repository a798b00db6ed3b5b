package ir.welnetor.woocommerce.my_views.my_views;

import android.content.Context;

/**
 * The views of this package use the drawable of the same name in my_views.
 */
public class MyStateListDrawable extends ir.welnetor.woocommerce.my_views.MyStateListDrawable {

    public MyStateListDrawable(Context context) {
        super(context);
    }
}
