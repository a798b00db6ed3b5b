/*
 * Dialog for choosing between English and Persian. init loads the layout, widens the window,
 * checks the radio button matching LocaleHelper's current language and wires the buttons. The
 * agree button stores the chosen language through LocaleHelper.setLocale, dismisses, and then
 * calls the callback if one is set. init runs from each constructor and again on every show.
 */
package ir.welnetor.woocommerce;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ir.welnetor.woocommerce.callback.ChangeLanguageCallback;

public class LanguageChooser extends Dialog {

    Button btnAgree, btnDisagree;
    /**
     * Optional; without it the agree button only saves the language and closes.
     */
    ChangeLanguageCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    public void setCallback(ChangeLanguageCallback callback) {
        this.callback = callback;
    }

    public LanguageChooser(Context context) {
        super(context);
        init();
    }

    public LanguageChooser(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected LanguageChooser(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    RadioGroup radioGroup;
    RadioButton rbFa,rbEn;
    private void init() {
        setContentView(R.layout.dialog_language_chooser);
        btnAgree = findViewById(R.id.btn_agree);
        btnDisagree = findViewById(R.id.btn_disagree);
        radioGroup = findViewById(R.id.rg);
        rbFa = findViewById(R.id.rb_persian);
        rbEn = findViewById(R.id.rb_english);
        customize();
        String lan = LocaleHelper.getLanguage(getContext());

        // A stored language other than "en" or "fa" leaves the buttons as the layout sets them.
        if (lan.equals("en")){
            rbEn.setChecked(true);
            rbFa.setChecked(false);
        }
        if (lan.equals("fa")){
            rbEn.setChecked(false);
            rbFa.setChecked(true);
        }
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With neither button checked no language is saved, but the dialog still closes
                // and the callback still runs.
                if(radioGroup.getCheckedRadioButtonId()==R.id.rb_english)
                    LocaleHelper.setLocale(getContext(),"en");
                if(radioGroup.getCheckedRadioButtonId()==R.id.rb_persian)
                    LocaleHelper.setLocale(getContext(),"fa");
                dismiss();
                if (callback!=null)
                    callback.onChangeLanguage();
            }
        });
    }

    private void customize() {
        // Transparent background so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes first keeps everything except width and height unchanged.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Re-running init after the dialog is shown reloads the layout and rechecks the button for the
     * language current at that moment.
     */
    @Override
    public void show() {
        super.show();
        init();
    }
}
