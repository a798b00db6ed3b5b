/*
 * AppCompat button whose constructors all end in customize, which replaces the background with a
 * MyRoundedStateListDrawable built from the view's context and sets the text to white. Because
 * customize runs after super, it overrides any background or textColor given in XML attributes or
 * styles.
 */
package ir.welnetor.woocommerce.my_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class MyButton extends AppCompatButton {
    public MyButton(Context context) {
        super(context);
        customize();
    }

    private void customize(){
        StateListDrawable stateListDrawable = new MyRoundedStateListDrawable(getContext());
        // setBackground exists from API 16 (Jelly Bean) on; older devices use the deprecated
        // setBackgroundDrawable to the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(stateListDrawable);
        else
            setBackgroundDrawable(stateListDrawable);
        setTextColor(Color.WHITE);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }
}
