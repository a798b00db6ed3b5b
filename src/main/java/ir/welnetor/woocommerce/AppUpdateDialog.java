/*
 * A full-screen dialog with a transparent background and no title, offering exit, update and
 * store-page buttons. Each constructor runs init, which sets window features, content, size, view
 * references and default listeners in that order. Callers supply the update and exit actions
 * through the two setters, and the store button opens this app's page in a store app by package
 * name.
 */
package ir.welnetor.woocommerce;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AppUpdateDialog extends Dialog {
    private TextView btnExit, btnUpdate, btnCaffeBazzar;

    public AppUpdateDialog(Context context) {
        super(context);
        init();
    }

    public AppUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected AppUpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Makes the window fill the screen in both directions, keeping all other attributes as they
     * are.
     */
    private void setupLayoutParam() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
    private void init() {
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must be called before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_app_update);

        // Runs after setContentView so the size applies to the window that now holds the content.
        setupLayoutParam();
        findViews();
        setupListeners();
    }

    private void findViews() {
        this.btnExit = findViewById(R.id.btn_exit);
        this.btnUpdate = findViewById(R.id.btn_update);
        this.btnCaffeBazzar = findViewById(R.id.btn_goto_caffebazzar);
    }
    private void setupListeners() {
        btnCaffeBazzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaffeBazzarIntent();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    /**
     * Builds a view intent whose id is this app's own package name, limited to a single target
     * package; if that package is not installed, startActivity throws ActivityNotFoundException.
     */
    public void CaffeBazzarIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
        intent.setPackage("com.farsitel.bazaar");
        getContext().startActivity(intent);
    }

    /**
     * Replaces the listener set in setupListeners; this works on any call after construction,
     * since init has already found the views.
     */
    public void setOnUpdateListeners(View.OnClickListener onClickListener) {
        btnUpdate.setOnClickListener(onClickListener);
    }

    public void setOnExitListeners(View.OnClickListener onExitListener) {
        btnExit.setOnClickListener(onExitListener);
    }
}
