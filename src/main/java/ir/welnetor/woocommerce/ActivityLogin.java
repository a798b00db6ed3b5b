/*
 * Signs a user in by email and password and reports the result to whichever screen opened this
 * one. onCreate marks the result as cancelled, prefills a saved email and wires the buttons. login
 * checks the fields and the network, fetches a nonce, then sends the login request with it. The
 * activity receives the outcome through its own LoginCallBack methods. On success it stores a
 * LoginInfo holding the remember-me choice and the current time, then either opens the main screen
 * or finishes with RESULT_OK, depending on the calling activity. From the request until a success
 * or failure path runs, the login button stays disabled and the progress dialog stays up.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import ir.welnetor.woocommerce.callback.GetNonceCallBack;
import ir.welnetor.woocommerce.callback.LoginCallBack;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.models.User;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

public class ActivityLogin extends BaseAppCompat implements View.OnClickListener, LoginCallBack {
    /**
     * Request code for a registration started from this screen; onActivityResult matches on it to
     * close this screen after a successful sign-up.
     */
    private static final int REGISTERR_REQUEST_FROM_LOGIN = 10000;
    private static final String TAG = "ActivityLogin";

    Typeface typeface;
    EditText _emailText;
    EditText _passwordText;
    View _loginButton;
    CheckBox checkBoxRememberMe;
    View _registerLink;
    /**
     * A new dialog is created on each login attempt; it stays null before the first attempt, which
     * stopProgressDialog tolerates.
     */
    private MyProgressDialog myProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent i = new Intent();
        // Set first, so that leaving by the back button, or by any path that sets no other result,
        // reports RESULT_CANCELED to a caller that used startForResult.
        this.setResult(RESULT_CANCELED, i);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loaded once here and handed to FontSpan so the validation error text uses the app's
        // font.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        _emailText = findViewById(R.id.input_email);
        _passwordText = findViewById(R.id.input_password);
        _loginButton = findViewById(R.id.btn_login);
        checkBoxRememberMe = findViewById(R.id.cb_remember_me);
        _registerLink = findViewById(R.id.link_register);


        _loginButton.setOnClickListener(this);
        _registerLink.setOnClickListener(this);
        setLoginInfo();
    }

    /**
     * Prefills the email field only when stored login info exists and its type is UserType.USER;
     * the password is never filled in.
     */
    private void setLoginInfo() {
        LoginInfo loginInfo = LoginInfo.getPreferences(this);
        if (loginInfo != null) {
            if (loginInfo.getmUserType() == UserType.USER) {
                _emailText.setText(loginInfo.getUser().getEmail());
            }
        }
    }

    public void login() {
        Log.d(TAG, "Login");

        // validate has already marked the empty fields, so the toast shown by onLoginFailed here
        // has empty text and the button stays enabled.
        if (!validate()) {
            onLoginFailed("");
            return;
        }

        ConnectionDetector cd = new ConnectionDetector(this);
        // When offline, nothing is disabled and no dialog is shown, so the user can simply tap
        // again.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled before any request starts, so repeated taps cannot begin a second login;
        // onLoginFailed and onLoginSuccess enable it again.
        _loginButton.setEnabled(false);


        // Read once here and captured by the nonce callback, so edits made while the request runs
        // are not sent.
        final String email = _emailText.getText().toString();
        final String password = _passwordText.getText().toString();


        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(getString(R.string.authenticating));
        myProgressDialog.show();


        // Two chained requests: the nonce returned by the first is passed into the login request,
        // whose result comes back through onLoginSuccessAction or onLoginErrorAction.
        RequestHandler.getLoginNonce(this, new GetNonceCallBack() {
            @Override
            public void onGetNonceSuccessAction(String nonce) {
                RequestHandler.login(ActivityLogin.this, nonce, email, password, ActivityLogin.this);
            }

            @Override
            public void onGetNonceErrorAction(String error) {
                onLoginFailed(error);
            }
        });


    }


    /**
     * Saves the login, then chooses where to go using getCallingActivity. That value is null when
     * the screen was opened with start rather than startForResult, and in that case the main
     * screen is opened; the listed callers instead receive RESULT_OK.
     */
    public void onLoginSuccess(User user, UserType userType) {
        stopProgressDialog();
        _loginButton.setEnabled(true);
        // The remember-me flag is read from the checkbox at the moment of success, and the
        // timestamp is the login time in milliseconds.
        LoginInfo loginInfo=new LoginInfo(user,checkBoxRememberMe.isChecked(),userType, System.currentTimeMillis());
        LoginInfo.setPreferences(this,loginInfo);

        if (getCallingActivity() == null) {
            goToMainActivity();
        } else if (getCallingActivity().getClassName().equals(MainActivity.class.getName())) {
            returnResult();
        } else if (getCallingActivity().getClassName().equals(ActivityShoppingCard.class.getName())) {
            returnResult();
        } else if (getCallingActivity().getClassName().equals(ActivityShow.class.getName())) {
            returnResultForShowActivity();
        } else if (getCallingActivity().getClassName().equals(ActivityShoppingHistoryDetail.class.getName())) {
            returnResult();
        }

    }

    /**
     * The empty Intent carries no data; callers see only RESULT_OK.
     */
    private void returnResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }


    private void returnResultForShowActivity() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared exit for validation, nonce and login failures: it dismisses any dialog, shows the
     * message as a toast and lets the user retry.
     */
    public void onLoginFailed(String error) {
        stopProgressDialog();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }

    /**
     * Checks only that each field is non-empty; the email format is not tested. Both fields are
     * always checked, so both errors can show at once, and a filled field has its earlier error
     * cleared.
     */
    public boolean validate() {
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();


        if (email.isEmpty()) {
            SpannableString ss = new SpannableString(getString(R.string.enter_a_valid_email_address));
            // SPAN_EXCLUSIVE_EXCLUSIVE applied from 0 to the string's length styles the whole
            // message with the loaded typeface.
            ss.setSpan(new FontSpan(typeface), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            _emailText.setError(ss);
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty()) {
            SpannableString ss = new SpannableString(getString(R.string.password_incorrect));
            ss.setSpan(new FontSpan(typeface), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            _passwordText.setError(getString(R.string.password_incorrect));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

    /**
     * Opened this way there is no calling activity, so a successful login leads to the main
     * screen.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityLogin.class));
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivityLogin.class), requestCode);
    }


    /**
     * Finishes after starting the main screen, so pressing back does not return to the login form.
     */
    private void goToMainActivity() {
        Bundle bundle = new Bundle();
        MainActivity.start(this, bundle);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.link_register:
                // Started for a result so that onActivityResult can close this screen after a
                // successful registration.
                ActivityRegister.startForResult(this, REGISTERR_REQUEST_FROM_LOGIN);
                break;

        }
    }

    /**
     * A null user is treated as a failed login with an empty message.
     */
    @Override
    public void onLoginSuccessAction(User user) {
        stopProgressDialog();
        if (user != null) {
            onLoginSuccess(user, UserType.USER);
        } else {
            onLoginFailed("");
        }

    }

    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onLoginErrorAction(String error) {
        onLoginFailed(error);
    }

    /**
     * Applies the typeface both when measuring and when drawing, so the text is laid out in the
     * same font it is drawn with.
     */
    private static final class FontSpan extends MetricAffectingSpan {

        private final Typeface mNewFont;

        private FontSpan(Typeface newFont) {
            mNewFont = newFont;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(mNewFont);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mNewFont);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful registration has logged the user in, so this screen closes with RESULT_OK
        // as after a login. Any other result leaves it open.
        if (requestCode == REGISTERR_REQUEST_FROM_LOGIN && resultCode == RESULT_OK) {
            Toast.makeText(this, "ثبت نام و ورود با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
            returnResult();
        }
    }
}
