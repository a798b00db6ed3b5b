/*
 * AppCompat image button whose constructors all finish by swapping the background for a
 * MyStateListDrawable created from its context, which replaces any background from XML or styles.
 * The image source is left as it was set.
 */
package ir.welnetor.woocommerce.my_views;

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

    private void customize(){
        StateListDrawable stateListDrawable = new MyStateListDrawable(getContext());
        // The SDK check picks setBackground on API 16 and above and falls back to
        // setBackgroundDrawable below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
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
