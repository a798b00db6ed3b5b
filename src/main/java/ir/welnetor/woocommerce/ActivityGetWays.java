/*
 * Lets the user pick a payment gateway and a shipping method, apply or remove a coupon, and start
 * checkout. onCreate sends two requests at once, one for gateways and one for shipping methods.
 * Each success fills its own list and spinner in the same order, so a spinner position later
 * indexes straight into the matching list. The coupon buttons swap the add box and the remove box
 * each time the server confirms a change. Pay sends the two selected entries to checkout and, on
 * success, opens the returned URL in an external browser with the stored cookies, sets an OK
 * result and closes.
 */
package ir.welnetor.woocommerce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tsums.androidcookiejar.PersistentCookieStore;

import ir.welnetor.woocommerce.callback.CheckoutCallBack;
import ir.welnetor.woocommerce.callback.GetPaymentGetwayCallBack;
import ir.welnetor.woocommerce.callback.GetShippingMethodCallBack;
import ir.welnetor.woocommerce.callback.SimpleCallbsck;
import ir.welnetor.woocommerce.models.PaymentGetway;
import ir.welnetor.woocommerce.models.ShippingMethod;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityGetWays extends BaseAppCompat {

    /**
     * Each spinner's positions follow the order of its list (mPaymentGetwayList or
     * mShippingMethodList), because each adapter is built from that list's titles in order.
     */
    Spinner spPaymentGetway, spShippingMethod;
    TextView tvCoupon;
    EditText etCoupon;
    View boxAddCoupon, boxRemoveCoupon, btnPay;
    Button btnAddCoupon, btnRemoveCoupon;
    /**
     * Both lists start empty, so the pay button returns early until the matching request has
     * delivered at least one entry.
     */
    List<PaymentGetway> mPaymentGetwayList = new ArrayList<>();
    List<ShippingMethod> mShippingMethodList = new ArrayList<>();
    /**
     * Only the most recently shown dialog is referenced here, because each showProgressDialog call
     * replaces it; stopProgressDialog dismisses that one.
     */
    private MyProgressDialog myProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getways);
        // Canceled is the default result; only a successful checkout or an OK result in
        // onActivityResult turns it into OK.
        setResult(RESULT_CANCELED);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        spPaymentGetway = findViewById(R.id.spinner_payment_getway);
        spShippingMethod = findViewById(R.id.spinner_shipping_method);

        tvCoupon = findViewById(R.id.tv_coupon);
        etCoupon = findViewById(R.id.et_coupon);

        boxAddCoupon = findViewById(R.id.box_add_coupon);
        boxRemoveCoupon = findViewById(R.id.box_remove_coupon);
        btnPay = findViewById(R.id.pay);

        btnAddCoupon = findViewById(R.id.btn_add_coupon);
        btnRemoveCoupon = findViewById(R.id.btn_remove_coupon);

        // One dialog covers both requests below, and whichever callback runs first dismisses it.
        showProgressDialog("در حال دریافت اطلاعات...");
        RequestHandler.getPaymentGatway(this, new GetPaymentGetwayCallBack() {
            @Override
            public void onGetPaymentGetwaySuccessAction(PaymentGetway[] paymentGetways) {
                stopProgressDialog();
                // The returned array is copied into a fresh mutable list that replaces the empty
                // one, so the pay button's guards now see the real count.
                mPaymentGetwayList = new ArrayList<>(Arrays.asList(paymentGetways));
                // An empty reply counts as a failure: error() shows a toast and closes the screen
                // after two seconds.
                if (mPaymentGetwayList == null || mPaymentGetwayList.size() == 0) {
                    error();
                } else {
                    // Titles are added in list order, so spinner position i maps to
                    // mPaymentGetwayList entry i.
                    List<String> stringList = new ArrayList<>();
                    for (int i = 0; i < mPaymentGetwayList.size(); i++) {
                        stringList.add(mPaymentGetwayList.get(i).getTitle());
                    }
                    spPaymentGetway.setAdapter(new ArrayAdapter(ActivityGetWays.this,
                            android.R.layout.simple_spinner_dropdown_item, stringList));
                }
            }

            @Override
            public void onGetPaymentGetwayErrorAction(String error) {
                stopProgressDialog();
                error();
            }
        });
        // This request runs alongside the gateway request, and the two callbacks may arrive in
        // either order; each touches only its own list and spinner.
        RequestHandler.getShippingMethod(this, new GetShippingMethodCallBack() {
            @Override
            public void onGetShippingMethodSuccessAction(ShippingMethod[] shippingMethods) {
                stopProgressDialog();
                mShippingMethodList = new ArrayList<>(Arrays.asList(shippingMethods));
                if (mShippingMethodList == null || mShippingMethodList.size() == 0) {
                    error();
                } else {
                    List<String> stringList = new ArrayList<>();
                    for (int i = 0; i < mShippingMethodList.size(); i++) {
                        stringList.add(mShippingMethodList.get(i).getTitle());
                    }
                    spShippingMethod.setAdapter(new ArrayAdapter(ActivityGetWays.this,
                            android.R.layout.simple_spinner_dropdown_item, stringList));
                }
            }

            @Override
            public void onGetShippingMethodErrorAction(String error) {
                stopProgressDialog();
                error();
            }
        });
        btnAddCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank coupon field does nothing and sends no request.
                if (!TextUtils.isEmpty(etCoupon.getText().toString())) {
                    showProgressDialog("در حال اعمال تخفیف...");
                    RequestHandler.addCoupon(ActivityGetWays.this, etCoupon.getText().
                            toString(), new SimpleCallbsck() {
                        @Override
                        public void onResponseAction() {
                            stopProgressDialog();
                            // tvCoupon takes the accepted code from etCoupon before etCoupon is
                            // cleared below, and the remove button later sends that text.
                            tvCoupon.setText(etCoupon.getText().toString());
                            boxAddCoupon.setVisibility(View.GONE);
                            boxRemoveCoupon.setVisibility(View.VISIBLE);
                            etCoupon.setText("");
                        }

                        @Override
                        public void onErrorAction(String error) {
                            stopProgressDialog();
                            Toast.makeText(ActivityGetWays.this, "خطا!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // The code sent for removal is whatever tvCoupon shows, which is the last code the server
        // accepted.
        btnRemoveCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog("در حال حذف تخفیف...");
                RequestHandler.removeCoupon(ActivityGetWays.this, tvCoupon.getText().
                        toString(), new SimpleCallbsck() {
                    @Override
                    public void onResponseAction() {
                        stopProgressDialog();
                        // Both fields are cleared and the add box comes back, so a new code can be
                        // entered.
                        tvCoupon.setText("");
                        etCoupon.setText("");
                        boxAddCoupon.setVisibility(View.VISIBLE);
                        boxRemoveCoupon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onErrorAction(String error) {
                        stopProgressDialog();
                        Toast.makeText(ActivityGetWays.this, "خطا!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lists must hold entries. With an empty list the spinner has no selection,
                // and get would be called with an index that does not exist.
                if (mShippingMethodList == null || mShippingMethodList.size() == 0) {
                    return;
                }
                if (mPaymentGetwayList == null || mPaymentGetwayList.size() == 0) {
                    return;
                }
                showProgressDialog("در حال انتقال به صفحه پرداخت...");
                // The selected spinner positions pick the gateway and shipping method objects that
                // are passed to checkout.
                RequestHandler.CheckOut(ActivityGetWays.this, "",
                        mPaymentGetwayList.get(spPaymentGetway.getSelectedItemPosition()),
                        mShippingMethodList.get(spShippingMethod.getSelectedItemPosition()),
                        new CheckoutCallBack() {
                            @Override
                            public void onCheckoutSuccessAction(String url) {
                                stopProgressDialog();
                                // The checkout page opens in an external browser. The stored
                                // cookies go as one Cookie header ("a=1; b=2") in EXTRA_HEADERS.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                Bundle bundle = new Bundle();
                                List<HttpCookie> cookies = PersistentCookieStore.getInstance(
                                        ActivityGetWays.this).getCookies();
                                if (cookies != null) {
                                    for (HttpCookie hc : cookies) {
                                        // Each pass appends to the header built so far and adds ";
                                        // " only when the key already exists, so the value never
                                        // starts with a separator; with no cookies the bundle
                                        // stays empty.
                                        bundle.putString("Cookie", (bundle.containsKey("Cookie") ? bundle.getString("Cookie") + "; " : "") + hc.getName() + "=" + hc.getValue());
                                    }
                                }
                                i.putExtra(Browser.EXTRA_HEADERS, bundle);
                                startActivity(i);
                                // The OK result is set before finish so that the calling screen
                                // learns checkout was started.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onCheckoutErrorAction(String error) {
                                stopProgressDialog();
                                Toast.makeText(ActivityGetWays.this, "خطا!لطفا دوباره تلاش کنید.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * Shows a toast, then schedules finish after 2000 ms on a Handler that is created on the first
     * call and reused afterwards. Each call posts a new runnable, so two failing requests post two
     * finish calls.
     */
    private void error() {
        Toast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        if (handler == null) {
            handler = new Handler();
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    Handler handler;
    Runnable runnable;

    /**
     * Each call builds a new dialog, so no dialog is reused after it has been dismissed.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(message);
        myProgressDialog.show();
    }

    /**
     * The null check covers a call made before any dialog was ever shown.
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1000, an OK or CANCELED result from that screen is passed on unchanged
        // as this screen's result and the screen closes; any other result code leaves it open.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
