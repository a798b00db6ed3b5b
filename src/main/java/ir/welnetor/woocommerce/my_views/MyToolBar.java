/*
 * Toolbar whose three constructors all end in customize, which makes the title text white and sets
 * the background to a MyStateListDrawable built from its context. This overrides any
 * titleTextColor or background given in XML.
 */
package ir.welnetor.woocommerce.my_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

public class MyToolBar extends Toolbar{

    public MyToolBar(Context context) {
        super(context);
        customize();
    }

    public MyToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public MyToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    private void customize(){
        setTitleTextColor(Color.WHITE);
        // setBackground needs API 16, so older releases take setBackgroundDrawable instead.
        StateListDrawable stateListDrawable = new MyStateListDrawable(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(stateListDrawable);
        else
            setBackgroundDrawable(stateListDrawable);
    }

}
