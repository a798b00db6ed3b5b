/*
 * Sign-up screen that checks that the username, email and password are filled in and that the
 * device is online. It then fetches a nonce and sends the register request with it, so the nonce
 * call must finish before RequestHandler.Register runs. On a non-null user it saves a LoginInfo to
 * preferences and finishes with RESULT_OK. Failures show a toast and enable the button again. The
 * button is disabled and a progress dialog shown only for the time a request is in flight.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.welnetor.woocommerce.callback.GetNonceCallBack;
import ir.welnetor.woocommerce.callback.RegisterCallBack;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.models.User;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

public class ActivityRegister extends BaseAppCompat implements View.OnClickListener, RegisterCallBack {
    private static final String TAG = "ActivityLogin";
    EditText _emailText;
    EditText _passwordText;
    EditText _userNameText;
    View btnRegister;
    /**
     * Font loaded from the assets and applied to the error messages through FontSpan.
     */
    Typeface typeface;
    /**
     * Created fresh for each attempt that reaches the network, and null before the first one.
     */
    private MyProgressDialog myProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The result starts as canceled, so a caller using startForResult sees a cancel unless
        // onRegisterSuccess later sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        typeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");

        _emailText = findViewById(R.id.input_email);
        _userNameText = findViewById(R.id.input_username);
        _passwordText = findViewById(R.id.input_password);
        btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        // The keyboard's Go action on the password field submits the form. Returning false lets
        // the editor carry on with its own handling of the action.
        _passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    register();
                }
                return false;
            }
        });

        // Runs the checks once at start-up, so empty fields carry their error marks before
        // anything is typed.
        validate();
    }

    public void register() {
        Log.d(TAG, "Login");

        if (!validate()) {
            onregisterFailed("");
            return;
        }
        final String email = _emailText.getText().toString();
        final String password = _passwordText.getText().toString();
        final String username = _userNameText.getText().toString();
        // When offline, no request is made, and the button is still enabled because it has not yet
        // been disabled.
        if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            return;
        }

        btnRegister.setEnabled(false);
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(getString(R.string.authenticating));
        myProgressDialog.show();
        // The nonce callback chains straight into Register and passes this activity as the
        // RegisterCallBack, so the outcome arrives in onRegisterSuccessAction or
        // onRegisterErrorAction.
        RequestHandler.getRegisterNonce(this, new GetNonceCallBack() {
            @Override
            public void onGetNonceSuccessAction(String nonce) {
                RequestHandler.Register(ActivityRegister.this, nonce, email, username, password, ActivityRegister.this);
            }

            @Override
            public void onGetNonceErrorAction(String error) {
                onregisterFailed(error);
            }
        });
    }

    /**
     * Stores the user as logged in, together with the given type and the current time in
     * milliseconds, before closing with RESULT_OK.
     */
    public void onRegisterSuccess(User user, UserType type) {
        stopProgressDialog();
        btnRegister.setEnabled(true);
        LoginInfo loginInfo = new LoginInfo(user, true, type, System.currentTimeMillis());
        LoginInfo.setPreferences(ActivityRegister.this, loginInfo);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The error text may be empty, as it is after a failed validation, and then the toast shows
     * only login_failed followed by a space.
     */
    public void onregisterFailed(String error) {
        stopProgressDialog();
        Toast.makeText(this, getString(R.string.login_failed) + " " + error, Toast.LENGTH_LONG).show();
        btnRegister.setEnabled(true);
    }

    /**
     * Checks only that each field is non-empty. Every field is checked, not just the first failing
     * one, so all empty fields are marked at once, and a filled field has its old error cleared.
     */
    public boolean validate() {
        boolean valid = true;
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String uername = _userNameText.getText().toString();

        if (uername.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_username));
            // The span makes the error popup draw its text in the loaded asset font.
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _userNameText.setError(s);
            valid = false;
        } else {
            _userNameText.setError(null);
        }

        if (email.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_email_address));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _emailText.setError(s);
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.password_incorrect));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _passwordText.setError(getString(R.string.password_incorrect));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

    /**
     * Starts without asking for a result, so the RESULT_OK set here reaches no caller;
     * startForResult is the variant that delivers it.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityRegister.class));
    }

    private void goToMainActivity() {
        MainActivity.start(this, new Bundle());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Any non-null user is treated as a regular UserType.USER, and a null user counts as a
     * failure.
     */
    @Override
    public void onRegisterSuccessAction(User user) {
        stopProgressDialog();
        if (user != null) {
            onRegisterSuccess(user, UserType.USER);
        } else {
            onregisterFailed("");
        }
    }

    /**
     * The null check covers failures that happen before any dialog exists, such as a failed
     * validation on the first attempt.
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onRegisterErrorAction(String error) {
        onregisterFailed(error);
    }

    public static void startForResult(Activity context,int requestCode) {
        context.startActivityForResult(new Intent(context, ActivityRegister.class), requestCode);
    }

    /**
     * Applies the font both when drawing and when measuring, so the measured text width matches
     * the glyphs that are drawn.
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

}
