package ir.welnetor.woocommerce.my_views.my_views;

import android.content.Context;

/**
 * The views of this package use the drawable of the same name in my_views.
 */
public class MyRoundedStateListDrawable extends ir.welnetor.woocommerce.my_views.MyRoundedStateListDrawable {

    public MyRoundedStateListDrawable(Context context) {
        super(context);
    }
}
