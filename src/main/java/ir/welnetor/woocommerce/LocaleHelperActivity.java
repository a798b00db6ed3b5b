package ir.welnetor.woocommerce;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * {@link AppCompatActivity} that applies the locale chosen through {@link LocaleHelper}.
 */
public class LocaleHelperActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so this activity's resources follow the saved locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
