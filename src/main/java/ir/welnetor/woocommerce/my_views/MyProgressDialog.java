/*
 * ProgressDialog preset by both constructors so the user cannot dismiss it with back or a touch
 * outside; the code that shows it must call dismiss itself when the work ends.
 */
package ir.welnetor.woocommerce.my_views;

import android.app.ProgressDialog;
import android.content.Context;

import ir.welnetor.woocommerce.R;

public class MyProgressDialog extends ProgressDialog{

    public MyProgressDialog(Context context) {
        super(context);
        customize();
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        customize();
    }

    private void customize(){
        setInverseBackgroundForced(false);
        setProgressStyle(R.style.NoTitleDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
