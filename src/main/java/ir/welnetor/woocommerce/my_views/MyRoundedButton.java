/*
 * Button set up the same way as MyButton: after the superclass constructor, customize installs a
 * MyRoundedStateListDrawable background and white text. As a result, background and textColor
 * attributes from XML do not survive construction.
 */
package ir.welnetor.woocommerce.my_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class MyRoundedButton extends AppCompatButton {
    public MyRoundedButton(Context context) {
        super(context);
        customize();
    }

    private void customize(){
        // Each button gets a fresh drawable, because a drawable tracks the state of a single view.
        StateListDrawable stateListDrawable = new MyRoundedStateListDrawable(getContext());
        // API 16 and later use setBackground; earlier versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(stateListDrawable);
        else
            setBackgroundDrawable(stateListDrawable);
        setTextColor(Color.WHITE);
    }

    public MyRoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public MyRoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }
}
