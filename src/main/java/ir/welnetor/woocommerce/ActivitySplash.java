/*
 * Runs the splash screen: it checks permissions, downloads the shop preferences and, when the
 * stored app version differs from the installed one, offers an update before showing the themed
 * logo and description. start() fetches the preferences, and every path through it either finishes
 * the activity or calls bindViews(). Each bindViews() branch fades the logo in with
 * animatorListener, whose end event schedules MainActivity three seconds later. Local broadcasts
 * about a database update, received only between onResume and onPause, swap among the progress
 * dialog, the error boxes and a fresh bindViews().
 */
package ir.welnetor.woocommerce;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetAppPreferencesCallBack;
import ir.welnetor.woocommerce.models.PreferencesInfo;
import ir.welnetor.woocommerce.models.SplashInfo;
import ir.welnetor.woocommerce.models.ThemeInfo;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

public class ActivitySplash extends BaseAppCompat {

    private ImageView ivLogo;
    private TextView tvDescription;
    private Handler handler;
    private Runnable runnable;
    /**
     * Attached to each logo fade-in in bindViews(), so the 1000 ms fade finishing is what leads to
     * MainActivity. With the 3000 ms delay, the main screen opens about four seconds after the
     * fade starts.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            goToMainActivity();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
    /**
     * Holds the most recent dialog from showDownloadProgress(). Null until the first one is shown,
     * so every dismiss is null-guarded.
     */
    private MyProgressDialog myProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runtime permission checks only exist from API 23. Older devices were granted everything
        // at install and go straight to start().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                start();
            } else {
                // Request code 1 is matched in onRequestPermissionsResult, which calls start()
                // only if all three are granted.
                ActivityCompat.requestPermissions(ActivitySplash.this, new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE
                }, 1);
            }
        } else {
            start();
        }
    }

    private void goToMainActivity() {
        // handler and runnable are kept in fields so onDestroy can cancel the delayed launch if
        // the splash is destroyed within the three seconds.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Passes this activity's own intent extras on to MainActivity unchanged.
                MainActivity.start(ActivitySplash.this, getIntent().getExtras());
                finish();
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    public void start() {
        ivLogo = findViewById(R.id.iv_logo);
        tvDescription = findViewById(R.id.tv_description);
        // Moves the description a full screen height down almost at once, hiding it below the
        // screen so the later translationY(0) slides it up into place.
        tvDescription.animate().translationY(utils.getScreenHeightPX(ActivitySplash.this)).setDuration(5);
        // Without a connection nothing is fetched and the activity closes after a toast. No cached
        // splash is shown in that case.
        if (new ConnectionDetector(ActivitySplash.this).isConnectingToInternet()) {
            showDownloadProgress();

            RequestHandler.getAppPreferences(ActivitySplash.this, new GetAppPreferencesCallBack() {
                @Override
                public void onResponseAction(PreferencesInfo preferencesInfo) {
                    hideDownloadProgress();
                    // Saved before checkForUpdate() runs, because that method and bindViews() read
                    // the values back from preferences instead of from preferencesInfo.
                    preferencesInfo.save(ActivitySplash.this);
                    // True means no update dialog is needed. For example, installed versionCode 5
                    // and stored app_version 6 give false, and the dialog is shown.
                    if (checkForUpdate()) {
                        bindViews();
                    } else {
                        final AppUpdateDialog dialog = new AppUpdateDialog(ActivitySplash.this);
                        dialog.setOnExitListeners(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Declining the update still continues into the normal splash.
                                bindViews();
                            }
                        });
                        dialog.setOnUpdateListeners(new View.OnClickListener() {


                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The update link is read from the preferences saved just above.
                                final DownloadApk downloadApk = new DownloadApk(ActivitySplash.this, SplashInfo.getPreferences(ActivitySplash.this).getLink_update());
                                downloadApk.setCallback(new DownloadApk.DownloadApkCallback() {
                                    @Override
                                    public void onDownloadApkSuccess(Uri uri) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Hands the downloaded file to the system package
                                        // installer. NEW_TASK runs it in its own task, and this
                                        // activity then finishes without opening MainActivity.
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onDownloadApkFailed() {
                                        Toast.makeText(ActivitySplash.this, R.string.error_try_again, Toast.LENGTH_LONG).show();
                                        // A failed download falls back to the normal splash so the
                                        // app stays usable.
                                        bindViews();
                                    }
                                });
                                downloadApk.execute();
                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onErrorAction(String errorMessage) {
                    hideDownloadProgress();
                    // On a request error the splash is still built from whatever theme and splash
                    // data were saved earlier.
                    bindViews();
                }
            });
        } else {
            Toast.makeText(ActivitySplash.this, R.string.connection_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Clears all progress and error UI first, because it is reached from start() and from the
     * database-success broadcast while any of them may be visible.
     */
    private void bindViews() {
        hideDatabaseDownloadError();
        hideDownloadProgress();
        hideConnectionError();
        ThemeInfo themeInfo = ThemeInfo.getPreferences(ActivitySplash.this);
        // Color.parseColor throws IllegalArgumentException if the stored primary color is not a
        // parseable color string.
        findViewById(R.id.view).setBackgroundColor(Color.parseColor(themeInfo.getPrimaryColor()));

        final SplashInfo splashInfo = SplashInfo.getPreferences(ActivitySplash.this);
        // No saved splash data: the app name and launcher icon are used.
        if (splashInfo == null) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            tvDescription.setText(R.string.app_name);
            ivLogo.setImageResource(R.mipmap.ic_launcher);
            ivLogo.animate().alpha(1).setDuration(1000).setListener(animatorListener);
            findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
            tvDescription.animate().alpha(1).translationY(0).setDuration(1000);
        } else {
            // A logo URL is only loaded when it is non-empty. Otherwise the launcher icon is used.
            if (!TextUtils.isEmpty(splashInfo.getLogoUrl())) {
                Picasso.with(ActivitySplash.this).load(splashInfo.getLogoUrl()).into(ivLogo, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        if (splashInfo.getDescription() != null) {
                            // A null description leaves the text as it is. An empty one is
                            // replaced by the app name.
                            tvDescription.setText(!TextUtils.isEmpty(splashInfo.getDescription()) ? splashInfo.getDescription() : getString(R.string.app_name));
                        }
                        ivLogo.animate().alpha(1).setDuration(1000).setListener(animatorListener);
                        findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
                        tvDescription.animate().alpha(1).translationY(0).setDuration(1000);
                    }

                    @Override
                    public void onError() {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        if (splashInfo.getDescription() != null) {
                            // Unlike the success branch, an empty description is set as is here,
                            // and the bundled logo drawable replaces the failed image.
                            tvDescription.setText(splashInfo.getDescription());
                        }
                        ivLogo.setImageResource(R.drawable.logo);
                        findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
                        ivLogo.animate().alpha(1).setDuration(1000).setListener(animatorListener);
                        tvDescription.animate().alpha(1).translationY(0).setDuration(1000);
                    }
                });
            } else {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                tvDescription.setText(!TextUtils.isEmpty(splashInfo.getDescription()) ? splashInfo.getDescription() : getString(R.string.app_name));
                ivLogo.setImageResource(R.mipmap.ic_launcher);
                ivLogo.animate().alpha(1).setDuration(1000).setListener(animatorListener);
                findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
                tvDescription.animate().alpha(1).translationY(0).setDuration(1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is null until an animation has ended, so there may be nothing to cancel.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    BroadcastReceiver broadcastReceiverUpdateDataBase = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three actions are the ones registered in onResume. Each broadcast matches at
            // most one of these branches.
            if (intent.getAction().equals(Constant.DATABASE_UPDATE_SERVICE_START)) {
                onStartDatabaseUpdate();
            }
            if (intent.getAction().equals(Constant.DATABASE_UPDATE_SERVICE_SUCCESS)) {
                hideConnectionError();
                hideDownloadProgress();
                hideDatabaseDownloadError();
                onSuccessDatabaseUpdate();
            }
            if (intent.getAction().equals(Constant.DATABASE_UPDATE_SERVICE_ERROR)) {
                onErrorDatabaseUpdate();
            }
        }
    };

    private void onErrorDatabaseUpdate() {
        showDatabaseDownloadError();
    }

    private void onSuccessDatabaseUpdate() {
        bindViews();
    }

    private void onStartDatabaseUpdate() {
        showDownloadProgress();
    }

    /**
     * Clears both error boxes so they are never shown together with the progress dialog.
     */
    private void showDownloadProgress() {
        hideDatabaseDownloadError();
        hideConnectionError();
        // A new dialog is created each call and replaces the field. hideDownloadProgress() then
        // dismisses only this latest one.
        myProgressDialog = new MyProgressDialog(this);
        // Touches outside the dialog cannot cancel it, so the wait can only end through a dismiss
        // in code.
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.setMessage(getString(R.string.database_downloading));
        myProgressDialog.show();
    }

    private void hideDownloadProgress() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    private void hideConnectionError() {
        findViewById(R.id.box_connection_error).setVisibility(View.GONE);
        // The retry listener is removed together with the box, so a hidden button has no handler.
        findViewById(R.id.btn_try).setOnClickListener(null);
    }

    private void showConnectionError() {
        hideDatabaseDownloadError();
        hideDownloadProgress();
        findViewById(R.id.box_connection_error).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry checks connectivity again. If it is still offline the box is simply shown
                // again, otherwise the whole start() flow runs from the beginning.
                if (!new ConnectionDetector(ActivitySplash.this).isConnectingToInternet())
                    showConnectionError();
                else
                    start();
            }
        });
    }

    private void showDatabaseDownloadError() {
        hideDownloadProgress();
        hideConnectionError();
        findViewById(R.id.box_database_download_error).setVisibility(View.VISIBLE);
        // Uses the separate btn_try_ button inside the database error box, with the same retry
        // logic as the connection box.
        findViewById(R.id.btn_try_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!new ConnectionDetector(ActivitySplash.this).isConnectingToInternet())
                    showConnectionError();
                else
                    start();
            }
        });
    }

    private void hideDatabaseDownloadError() {
        findViewById(R.id.box_database_download_error).setVisibility(View.GONE);
        findViewById(R.id.btn_try_).setOnClickListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered once per action. The single unregisterReceiver in
        // onPause removes all three registrations.
        LocalBroadcastManager.getInstance(ActivitySplash.this).registerReceiver(broadcastReceiverUpdateDataBase, new IntentFilter(Constant.DATABASE_UPDATE_SERVICE_SUCCESS));
        LocalBroadcastManager.getInstance(ActivitySplash.this).registerReceiver(broadcastReceiverUpdateDataBase, new IntentFilter(Constant.DATABASE_UPDATE_SERVICE_ERROR));
        LocalBroadcastManager.getInstance(ActivitySplash.this).registerReceiver(broadcastReceiverUpdateDataBase, new IntentFilter(Constant.DATABASE_UPDATE_SERVICE_START));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while the activity is paused are not received, so UI updates only reach
        // a visible splash.
        LocalBroadcastManager.getInstance(ActivitySplash.this).unregisterReceiver(broadcastReceiverUpdateDataBase);
    }

    /**
     * Returns true when no update should be offered. That covers equal versions, no saved splash
     * data, and a failed package lookup. Any difference, older or newer, returns false.
     */
    public boolean checkForUpdate() {
        if (SplashInfo.getPreferences(ActivitySplash.this) != null) {
            try {
                return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode == SplashInfo.getPreferences(ActivitySplash.this).getApp_version();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the app's own package cannot be found, the update check is skipped rather than
            // blocking the splash.
            return true;
        }
        // Without the shop's splash settings there is no newer version to offer.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults follows the order of the array in onCreate. An empty array, as when
                // the request is interrupted, fails the length test and closes the activity.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    start();
                } else {
                    Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }
}
