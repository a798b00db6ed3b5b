/*
 * Subclasses the support-library button so that every constructor path runs customize(), which
 * applies a MyRoundedStateListDrawable background and white text. Buttons built in code or
 * inflated from XML therefore look the same.
 */
package ir.welnetor.woocommerce.my_views.my_views;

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

    /**
     * Runs after the superclass constructor, so it overrides any background or text colour given
     * in XML attributes or styles.
     */
    private void customize() {
        StateListDrawable stateListDrawable = new MyRoundedStateListDrawable(getContext());

        // setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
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
