/*
 * Shows a web page in a WebView and reports the outcome through the activity result. The address
 * comes from the "url" intent extra, and nothing loads if that extra is absent. JavaScript and DOM
 * storage are turned on, and an object is exposed to page scripts as "cc". Its show method
 * finishes the activity with RESULT_OK if the string passed in contains "wc_status=success", and
 * with RESULT_CANCELED if it contains a payment-error page path.
 */
package ir.welnetor.woocommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewActivity extends BaseAppCompat {
    private WebView w;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This is the default result, so leaving by the back button, or any other way without a
        // success string, returns RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        w = (WebView) findViewById(R.id.webView);
        w.getSettings().setJavaScriptEnabled(true);
        w.addJavascriptInterface(new js(), "cc");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            w.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        w.getSettings().setDomStorageEnabled(true);
        if (getIntent().getStringExtra("url") != null)
            w.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class js {
        private Context ctx;

        js(Context ctx) {
            this.ctx = ctx;
        }

        js() {
        }

        /**
         * A string that holds neither marker is only logged, and the page stays open.
         */
        @JavascriptInterface
        public void show(String toast) {
            Log.d("~!~!~!JavascriptInterface",toast);
            if (toast.contains("wc_status=success")){
                setResult(RESULT_OK);
                finish();
            }
            else if (toast.contains("sep.shaparak.ir/PaymentError.asp")){
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
