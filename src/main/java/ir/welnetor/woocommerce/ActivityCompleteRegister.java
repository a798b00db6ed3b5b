/*
 * Lets the user fill in and submit billing details: name, surname, address, email, phone, city,
 * postcode, country and state. On start it prefills the form from the stored login, then refreshes
 * it from the server (a nonce request followed by a user-meta request). It also loads the country
 * list, and each chosen country loads its own state list. Pressing save validates the form,
 * fetches a fresh nonce and sends everything to RequestHandler.copmRegister with this activity as
 * the callback. On success the user is stored in LoginInfo and the activity either opens the main
 * screen or returns RESULT_OK to the activity that started it.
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
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ir.welnetor.woocommerce.callback.CopmRegisterCallBack;
import ir.welnetor.woocommerce.callback.CountryCallBack;
import ir.welnetor.woocommerce.callback.GetNonceCallBack;
import ir.welnetor.woocommerce.callback.RegisterCallBack;
import ir.welnetor.woocommerce.callback.StateCallBack;
import ir.welnetor.woocommerce.models.Country;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.models.State;
import ir.welnetor.woocommerce.models.User;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivityCompleteRegister extends BaseAppCompat implements View.OnClickListener,CopmRegisterCallBack {
    /**
     * Used only by the debug log in login().
     */
    private static final String TAG = "ActivityLogin";
    private static final int REQUEST_SIGNUP = 0;

    EditText _nameText;
    EditText _lastnameText;
    EditText _address1Text;
    EditText _mailText;
    EditText _phoneText;
    EditText _postcodeText;
    EditText _cityText;
    CheckBox checkBoxRememberMe;
    View _brnSaveInfo;
    Spinner _countrySpinner;
    Spinner _stateSpinner;

    /**
     * Filled by the country and state callbacks. Spinner position p maps to element p-1, because
     * position 0 holds a placeholder prompt.
     */
    public List<Country> mCountryList;
    public List<State> mStateList;

    /**
     * Ids chosen in the two spinners, null while a placeholder is selected. validate() requires
     * both to be non-null, and login() sends both to the server.
     */
    String selectedCountry;
    String selectedState;
    /**
     * Loaded from assets in onCreate and used by FontSpan to style validation error messages.
     */
    Typeface typeface;

    /**
     * Holds the most recently shown dialog. showProgressDialog replaces this reference, so
     * stopProgressDialog can dismiss only the latest one.
     */
    private MyProgressDialog myProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_register);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");

        // The result defaults to cancelled, so leaving through the back button or finish() reports
        // failure to a caller. Only returnResult() changes it to RESULT_OK.
        Intent data = new Intent();
        //set result to failed
        setResult(RESULT_CANCELED, data);

        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        _nameText = findViewById(R.id.input_name);
        _lastnameText = findViewById(R.id.input_last_name);
        _address1Text = findViewById(R.id.input_address1);
        _mailText = findViewById(R.id.input_mail);
        _phoneText = findViewById(R.id.input_phone);
        _countrySpinner = findViewById(R.id.spinner_country);
        _stateSpinner = findViewById(R.id.spinner_state);
        _cityText = findViewById(R.id.input_city);
        _postcodeText = findViewById(R.id.input_post_code);
        checkBoxRememberMe = findViewById(R.id.cb_remember_me);
        _brnSaveInfo = findViewById(R.id.btn_save_info);
        _brnSaveInfo.setOnClickListener(this);

        _countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and clears the choice. Other positions are offset
                // by one: position 3 selects mCountryList.get(2).
                if (position == 0) {
                    selectedCountry = null;
                } else {
                    if (mCountryList != null)
                        selectedCountry = mCountryList.get(position - 1).getId();
                    // Reloads the provinces for the new country. updateStateList does nothing
                    // while selectedCountry is null.
                    updateStateList();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        _stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedState = null;
                } else {
                    if (mStateList != null)
                        selectedState = mStateList.get(position - 1).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // finish() only schedules the close, so the rest of onCreate still runs after the toast.
        if (!(new ConnectionDetector(ActivityCompleteRegister.this).isConnectingToInternet())) {
            Toast.makeText(ActivityCompleteRegister.this, R.string.connection_error, Toast.LENGTH_LONG).show();
            finish();
        }

        // Quick prefill from the stored account. bindUserInfo may overwrite these fields once
        // setUserInfo gets its reply.
        if (LoginInfo.isLogeddIn(this)) {
            User user = LoginInfo.getPreferences(this).getUser();
            if (user.getEmail() != null) {
                _mailText.setText(user.getEmail());
            }
            if (user.getFirst_name() != null) {
                _nameText.setText(user.getFirst_name());
            }
            if (user.getLast_name() != null) {
                _lastnameText.setText(user.getLast_name());
            }
        }

        // setUserInfo may open a progress dialog. The country request below runs at the same time,
        // and each of its callbacks calls stopProgressDialog.
        setUserInfo();
        RequestHandler.getCountry(this, new CountryCallBack() {
            @Override
            public void onGetCountryListSuccessAction(final List<Country> countryList) {
                stopProgressDialog();
                mCountryList = countryList;

                List<String> strings = new ArrayList<String>();
                for (int i = 0; i < countryList.size(); i++) {
                    strings.add(countryList.get(i).getName());
                }
                // The prompt is inserted at index 0 after the names are collected, which gives the
                // one-position offset the country listener relies on.
                strings.add(0, getString(R.string.select_country));
                _countrySpinner.setAdapter(new ArrayAdapter<String>(ActivityCompleteRegister.this,
                        android.R.layout.simple_list_item_1, strings));

                // Preselects the country whose id is "IR", adding one to skip the placeholder. The
                // selection fires the listener, which sets selectedCountry and loads its states.
                // If no id matches, the placeholder stays selected.
                for (int i = 0; i < countryList.size(); i++) {
                    if (countryList.get(i).getId().equals("IR")) {
                        _countrySpinner.setSelection(i + 1);
                    }
                }
            }

            @Override
            public void onGetCountryListErrorAction(String message) {
                stopProgressDialog();
            }
        });
    }

    /**
     * Online, it chains two requests: first a nonce, then the user meta (the nonce itself is not
     * passed on). A successful reply is saved to LoginInfo and bound to the form, while errors
     * only close the dialog. Offline, it binds whatever user is stored in preferences, if there is
     * one.
     */
    private void setUserInfo() {
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            showProgressDialog("در حال دریافت اطلاعات...");
            RequestHandler.getUpdateUserNonce(this, new GetNonceCallBack() {
                @Override
                public void onGetNonceSuccessAction(final String nonce) {
                    RequestHandler.getUserMeta(ActivityCompleteRegister.this, new RegisterCallBack() {
                        @Override
                        public void onRegisterSuccessAction(User user) {
                            stopProgressDialog();
                            LoginInfo.setPreferences(ActivityCompleteRegister.this, new LoginInfo(user));
                            bindUserInfo(user);
                        }

                        @Override
                        public void onRegisterErrorAction(String message) {
                            stopProgressDialog();
                        }
                    });
                }

                @Override
                public void onGetNonceErrorAction(String message) {
                    stopProgressDialog();
                }
            });

        } else {
            if ((LoginInfo.getPreferences(this) != null) && (LoginInfo.getPreferences(this).getUser() != null)) {
                User user = LoginInfo.getPreferences(this).getUser();
                bindUserInfo(user);
            }
        }
    }

    /**
     * Copies only non-null fields, so a missing value keeps what is already in the field. The
     * billing email replaces the account email that onCreate prefilled.
     */
    private void bindUserInfo(User user) {
        if (user.getFirst_name() != null) {
            _nameText.setText(user.getFirst_name());
        }
        if (user.getLast_name() != null) {
            _lastnameText.setText(user.getLast_name());
        }
        if (user.getBilling_address_1() != null) {
            _address1Text.setText(user.getBilling_address_1());
        }
        if (user.getBilling_email() != null) {
            _mailText.setText(user.getBilling_email());
        }
        if (user.getBilling_phone() != null) {
            _phoneText.setText(user.getBilling_phone());
        }
        if (user.getBilling_city() != null) {
            _cityText.setText(user.getBilling_city());
        }
        if (user.getBilling_postcode() != null) {
            _postcodeText.setText(user.getBilling_postcode());
        }
    }

    /**
     * Runs only when a country is chosen and the device is online. A successful reply rebuilds the
     * state spinner with its prompt at position 0, so the same offset-by-one mapping applies as
     * for countries.
     */
    private void updateStateList() {
        if (selectedCountry != null) {
            if (new ConnectionDetector(this).isConnectingToInternet()) {
                showProgressDialog("در حال دریافت لیست استان ها...");
                RequestHandler.getState(this, selectedCountry, new StateCallBack() {
                    @Override
                    public void onGetStateListSuccessAction(List<State> stateList) {
                        stopProgressDialog();
                        mStateList = stateList;
                        List<String> strings = new ArrayList<String>();
                        for (int i = 0; i < stateList.size(); i++) {
                            strings.add(stateList.get(i).getName());
                        }
                        strings.add(0, getString(R.string.select_state));
                        _stateSpinner.setAdapter(new ArrayAdapter<String>(ActivityCompleteRegister.this,
                                android.R.layout.simple_list_item_1, strings));
                    }

                    @Override
                    public void onGetStateListErrorAction(String message) {
                        stopProgressDialog();
                        // The previous country's provinces no longer apply.
                        mStateList = null;
                        selectedState = null;
                        _stateSpinner.setAdapter(new ArrayAdapter<String>(ActivityCompleteRegister.this,
                                android.R.layout.simple_list_item_1, new String[]{getString(R.string.select_state)}));
                    }
                });
            }
        }
    }

    /**
     * Flow: validate, snapshot the field texts, fetch a nonce, then submit. The reply arrives in
     * onCopmRegisterSuccessAction or onCopmRegisterErrorAction. The save button stays disabled
     * until onLoginSuccess or onLoginFailed enables it again.
     */
    public void login() {
        Log.d(TAG, "Login");

        if (!validate()) {
            onLoginFailed();
        } else {

            final String postcode = _postcodeText.getText().toString();
            final String name = _nameText.getText().toString();
            final String lastname = _lastnameText.getText().toString();
            final String address1 = _address1Text.getText().toString();
            final String mail = _mailText.getText().toString();
            final String phone = _phoneText.getText().toString();
            final String city = _cityText.getText().toString();

            // When offline, only a toast is shown and the button is left enabled.
            if (!(new ConnectionDetector(this).isConnectingToInternet())) {
                Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            } else {
                _brnSaveInfo.setEnabled(false);
                showProgressDialog("در حال ارسال...");
                RequestHandler.getUpdateUserNonce(this, new GetNonceCallBack() {
                    @Override
                    public void onGetNonceSuccessAction(String nonce) {
                        stopProgressDialog();
                        // The final argument makes this activity the callback that receives the
                        // registration result.
                        RequestHandler.copmRegister(ActivityCompleteRegister.this, name, lastname, mail,
                                selectedCountry
                                , address1, city, phone, selectedState, postcode, nonce
                                , ActivityCompleteRegister.this);
                    }

                    @Override
                    public void onGetNonceErrorAction(String message) {
                        stopProgressDialog();
                        onLoginFailed();
                    }
                });
            }
        }
    }

    /**
     * Copies the email and username from the previously stored user onto the returned user, then
     * stores it with a true flag, the given type and the current time. Activities opened with
     * start() have no calling activity and go to the main screen, while startForResult() callers
     * get RESULT_OK.
     */
    public void onLoginSuccess(User user, UserType userType) {
        stopProgressDialog();
        _brnSaveInfo.setEnabled(true);

        User lastUser = LoginInfo.getPreferences(this).getUser();
        user.setEmail(lastUser.getEmail());
        user.setUsername(lastUser.getUsername());

        LoginInfo loginInfo = new LoginInfo(user, true, userType, System.currentTimeMillis());
        LoginInfo.setPreferences(ActivityCompleteRegister.this, loginInfo);
        if (getCallingActivity() == null) {
            goToMainActivity();
        } else {
            returnResult();
        }
    }

    private void returnResult() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    public void onLoginFailed() {
        stopProgressDialog();
        Toast.makeText(this, getString(R.string.error_try_again), Toast.LENGTH_LONG).show();

        _brnSaveInfo.setEnabled(true);
    }

    /**
     * Checks every field instead of stopping at the first failure, so all invalid fields show
     * their errors together. Each error text is styled with the app font through FontSpan.
     */
    public boolean validate() {
        boolean valid = true;

        String name = _nameText.getText().toString();
        String lastname = _lastnameText.getText().toString();
        String address1 = _address1Text.getText().toString();
        String mail = _mailText.getText().toString();
        String phone = _phoneText.getText().toString();
        String city = _cityText.getText().toString();
        String postcode = _postcodeText.getText().toString();

        if (name.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_name));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _nameText.setError(s);
            valid = false;
        } else {
            _nameText.setError(null);
        }
        if (lastname.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_lastname));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _lastnameText.setError(s);
            valid = false;
        } else {
            _lastnameText.setError(null);
        }
        if (mail.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_email_address));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _mailText.setError(s);
            valid = false;
        } else {
            _mailText.setError(null);
        }

        // Empty text or any text not matching Android's PHONE pattern is rejected.
        if (phone.isEmpty() || !Patterns.PHONE.matcher(phone).matches()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_phone));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _phoneText.setError(s);
            valid = false;
        } else {
            _phoneText.setError(null);
        }

        if (address1.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_address));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _address1Text.setError(s);
            valid = false;
        } else {
            _address1Text.setError(null);
        }
        if (city.isEmpty()) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_address));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _cityText.setError(s);
            valid = false;
        } else {
            _cityText.setError(null);
        }
        // Requires at least 10 characters: "123456789" fails and "1234567890" passes.
        if (postcode.isEmpty() || postcode.length() < 10) {
            SpannableString s = new SpannableString(getString(R.string.enter_a_valid_postcode));
            s.setSpan(new FontSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _postcodeText.setError(s);
            valid = false;
        } else {
            _postcodeText.setError(null);
        }
        // Country and state have no error field of their own, so this check shows a toast instead.
        if (selectedCountry == null || selectedState == null) {
            Toast.makeText(this, "کشور و استان را انتخاب کنید.", Toast.LENGTH_SHORT)
                    .show();
            valid = false;
        }
        return valid;
    }

    /**
     * start() leaves getCallingActivity() null, while startForResult() sets it. onLoginSuccess
     * uses this to decide between the main screen and returning a result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityCompleteRegister.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityCompleteRegister.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_info:
                login();
                break;
        }
    }

    /**
     * Sets the typeface for both drawing and measuring, so the text is laid out with the same font
     * metrics it is drawn with.
     */
    private static final class FontSpan extends MetricAffectingSpan {
        private final Typeface mNewFont;

        private FontSpan(final Typeface newFont) {
            mNewFont = newFont;
        }

        @Override
        public void updateDrawState(final TextPaint tp) {
            tp.setTypeface(mNewFont);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mNewFont);
        }
    }

    /**
     * Opens the main activity with an empty bundle and closes this one.
     */
    private void goToMainActivity() {
        Bundle bundle = new Bundle();
        MainActivity.start(this, bundle);
        finish();
    }

    @Override
    public void onCopmRegisterSuccessAction(User user) {
        stopProgressDialog();
        if (user != null) {
            onLoginSuccess(user, UserType.USER);
        } else {
            onLoginFailed();
        }
    }

    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    public void showProgressDialog(String message) {
        // Creates a new dialog on each call and keeps only the latest one in myProgressDialog.
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(message);
        myProgressDialog.show();
    }

    @Override
    public void onCopmRegisterErrorAction(String message) {
        stopProgressDialog();
        onLoginFailed();
    }
}
