/*
 * Subclasses the support-library image button so that each of its three constructors finishes by
 * calling customize(). That method gives the view a MyStateListDrawable background, whatever
 * background the XML set.
 */
package ir.welnetor.woocommerce.my_views.my_views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class MyImageButton extends AppCompatImageButton {
    public MyImageButton(Context context) {
        super(context);
        customize();
    }

    private void customize() {
        // A new drawable is built for each view instance rather than shared between buttons.
        StateListDrawable stateListDrawable = new MyStateListDrawable(getContext());
        // Picks setBackground on API 16 and above, and the deprecated setter below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(stateListDrawable);
        else
            setBackgroundDrawable(stateListDrawable);
    }


    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public MyImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();

    }
}
