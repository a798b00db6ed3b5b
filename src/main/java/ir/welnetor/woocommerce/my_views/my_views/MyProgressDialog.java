/*
 * Wraps ProgressDialog so that both constructors apply the same settings, which keep the dialog
 * open until code dismisses it.
 */
package ir.welnetor.woocommerce.my_views.my_views;

import android.app.ProgressDialog;
import android.content.Context;

import ir.welnetor.woocommerce.R;

public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context) {
        super(context);
        customize();
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        customize();
    }

    private void customize() {

        setInverseBackgroundForced(false);
        setProgressStyle(R.style.NoTitleDialog);
        // With these two false, neither an outside touch nor the back key closes the dialog, so
        // the caller must call dismiss().
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
