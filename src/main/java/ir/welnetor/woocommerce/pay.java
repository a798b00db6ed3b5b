/*
 * Hosts a payment page: it loads the "url" intent extra in a WebView and ends with RESULT_OK or
 * RESULT_CANCELED. It watches for the outcome in two ways. A WebViewClient checks the address of
 * each finished page, and the "cc" JavaScript object lets page scripts hand a string to show. Both
 * finish with RESULT_OK when the text contains "wc_status=success" and with RESULT_CANCELED when
 * it contains the payment-error page path. Pages with certificate errors are not loaded.
 */
package ir.welnetor.woocommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class pay extends BaseAppCompat {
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
        // Set before anything loads, so backing out, or ending on a page that matches neither
        // marker, leaves RESULT_CANCELED as the result.
        setResult(RESULT_CANCELED);
        w = (WebView) findViewById(R.id.webView);
        w.getSettings().setJavaScriptEnabled(true);
        w.addJavascriptInterface(new js(), "cc");
        // On Lollipop and later, compatibility mode lets a secure page load some insecure
        // resources, as older WebViews did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            w.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        w.getSettings().setDomStorageEnabled(true);
        // The checks run in onPageFinished, so an address is matched only after its page has
        // finished loading. Any other address leaves the activity open.
        w.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view1, String url) {
                Log.d("~!~!~!url: ", url);
                if (url.contains("wc_status=success")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains("sep.shaparak.ir/PaymentError.asp")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onReceivedSslError(WebView view1, SslErrorHandler handler, SslError error) {
                Log.d("~!~!~!", "onReceivedSslError");
                // Refuse pages whose certificate cannot be verified
                handler.cancel();
            }
        });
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
         * Applies the same marker matching as the page-finished check, but to whatever string a
         * page script passes in.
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
