/*
 * Shows one past order, passed in as a serialized ShoppingHistory extra: its date as the title,
 * its products in a RecyclerView, its total and its status. Pending orders also get a pay button
 * that runs checkRegistration. That method either checks the order out through RequestHandler and
 * opens the returned payment URL in a browser, or starts login; registration completion then
 * follows from onActivityResult, and after it checkout is tried again. The adapter reads the
 * products array from the shared shoppingHistory field on every bind. Downloadable products get
 * link rows with open and copy actions.
 */
package ir.welnetor.woocommerce;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tsums.androidcookiejar.PersistentCookieStore;

import ir.welnetor.woocommerce.callback.CheckoutCallBack;
import ir.welnetor.woocommerce.database_models.ShoppingHistory;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.net.HttpCookie;
import java.util.List;

public class ActivityShoppingHistoryDetail extends BaseAppCompat {
    /**
     * Set once in onCreate from the intent extra; the adapter, the pay flow and the title, total
     * and status views all read this instance.
     */
    ShoppingHistory shoppingHistory;
    RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    ParentCategoryAdapter adapter;
    /**
     * Request codes are matched in onActivityResult to tell which started screen has returned;
     * they are static but not final.
     */
    public static int COMPLETE_REGISTER_REQUEST_CODE = 100;
    public static int LOGIN_REQUEST_CODE = 200;
    public static int GET_WAY_SETTING_REQUEST_CODE = 300;
    /**
     * Holds only the dialog from the latest showProgressDialog call, which is the one
     * stopProgressDialog dismisses.
     */
    private MyProgressDialog myProgressDialog;

    /**
     * Each call builds a new dialog and overwrites the field rather than reusing the previous one.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(message);
        myProgressDialog.show();
    }

    /**
     * The null check lets this run even when no dialog was ever shown.
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_history_detail);
        // The caller sees RESULT_CANCELED unless the payment page is opened or request 1000 comes
        // back; both of those replace it with RESULT_OK.
        setResult(RESULT_CANCELED);
        if (getIntent() != null & getIntent().hasExtra("shopping_history")) {
            // The key matches the one newInstance uses when it puts the order into the intent.
            shoppingHistory = (ShoppingHistory) getIntent().getSerializableExtra("shopping_history");
        } else {
            finish();
        }
        //back
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //set date title
        ((TextView) findViewById(R.id.tv_page_title)).setText(shoppingHistory.getDate());

        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ParentCategoryAdapter();
        // Attaching the adapter draws the rows; the adapter keeps no copy of the products and
        // reads them from shoppingHistory.
        reload();

        // The pay button shows only when the status string is exactly "wc-pending"; any other
        // status hides it.
        if (shoppingHistory.getStatus().equals("wc-pending")) {
            findViewById(R.id.pay).setVisibility(View.VISIBLE);
            findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkRegistration();
                }
            });
        } else {
            findViewById(R.id.pay).setVisibility(View.GONE);

        }

        ((TextView) findViewById(R.id.tv_total_card)).
                setText(shoppingHistory.getOrder_total() + getString(R.string.unit));

        TextView tvStatus = findViewById(R.id.tv_status);
        tvStatus.setText(shoppingHistory.getStatusStr());

    }

    /**
     * If the user is not logged in, the chain is login, then complete registration, each started
     * from onActivityResult; after it this order's checkout runs as for a logged-in user.
     */
    private void checkRegistration() {
        if (LoginInfo.isLogeddIn(this)) {
            // The dialog stays up until one of the two checkout callbacks stops it.
            showProgressDialog("در حال انتقال به صفحه پرداخت...");
            RequestHandler.CheckOutHistory(this, shoppingHistory, new CheckoutCallBack() {
                @Override
                public void onCheckoutSuccessAction(String url) {
                    stopProgressDialog();
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // The bundle becomes the browser's extra request headers, with one entry per
                    // header name.
                    final Bundle bundle = new Bundle();
                    String host = uri.getHost();
                    // Each stored cookie whose domain matches the payment URL's host goes into the
                    // Cookie header ("a=1; b=2") in Browser.EXTRA_HEADERS, so the browser sends it
                    // with the request. A cookie for ".example.com" matches host "pay.example.com".
                    List<HttpCookie> cookies = PersistentCookieStore.getInstance(ActivityShoppingHistoryDetail.this).getCookies();
                    if (cookies != null && host != null) {
                        for (HttpCookie hc : cookies) {
                            if (hc.getDomain() != null && HttpCookie.domainMatches(hc.getDomain(), host)) {
                                // The containsKey check decides the separator: the first matching
                                // cookie starts the value and each later match is appended after
                                // "; ".
                                bundle.putString("Cookie", (bundle.containsKey("Cookie") ? bundle.getString("Cookie") + "; " : "") + hc.getName() + "=" + hc.getValue());
                            }
                        }
                    }
                    i.putExtra(Browser.EXTRA_HEADERS, bundle);
                    startActivity(i);
                    // RESULT_OK is set before finish so that a caller waiting for a result learns
                    // that the payment page was opened.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onCheckoutErrorAction(String error) {
                    stopProgressDialog();
                    // On error the activity stays open, so the user can tap pay again.
                    Toast.makeText(ActivityShoppingHistoryDetail.this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // The login result comes back to onActivityResult under LOGIN_REQUEST_CODE, which
            // continues the chain.
            ActivityLogin.startForResult(this, LOGIN_REQUEST_CODE);
        }
    }

    /**
     * Setting the same adapter again rebinds every row from the current shoppingHistory.
     */
    public void reload() {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * This uses startActivity rather than startActivityForResult, so the results this activity
     * sets are not delivered to this context.
     */
    public static void newInstance(Context context, ShoppingHistory shoppingHistory) {
        Intent intent = new Intent(context, ActivityShoppingHistoryDetail.class);
        intent.putExtra("shopping_history", shoppingHistory);
        context.startActivity(intent);
    }

    /**
     * Binds the rows of shoppingHistory.getProducts(); getItemCount bounds the positions used in
     * onBindViewHolder.
     */
    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {

        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_shopping_istory_product, parent, false);
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHOlder holder, final int position) {
            // The position indexes the products array directly; the array is re-read for each
            // field below.
            final ShoppingHistory.ProductHistory product = shoppingHistory.getProducts()[position];
            if (product != null) {
                checkDownloadProduct(product, holder.linkContainer);
                holder.textViewTitle.setText(product.getTitle());
                holder.tvCount.setText("تعداد: " + shoppingHistory.getProducts()[position].getQty());
                if (product.getRegular_price() != null) {
                    // Both the total and the final price are the regular price truncated by
                    // intValue and multiplied by the quantity. For example, 12500.7 with quantity
                    // 2 gives 12500 × 2 = 25000, followed by the unit string. With a null regular
                    // price, neither price text is set.
                    holder.textViewTotalPrice.setText((shoppingHistory.getProducts()[position].getRegular_price().intValue() * shoppingHistory.getProducts()[position].getQty()) + getString(R.string.unit));
                    holder.textViewFinalPrice.setText((shoppingHistory.getProducts()[position].getRegular_price().intValue() * shoppingHistory.getProducts()[position].getQty()) + getString(R.string.unit));
                }

                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the product's own page by its id.
                        ActivityShow.startNewInstance(ActivityShoppingHistoryDetail.this, product.getId());
                    }
                });
            }

        }

        //check downloadable product show download link
        private void checkDownloadProduct(final ShoppingHistory.ProductHistory product, LinearLayout linkContainer) {

            // The download flag alone decides whether the link area shows. A null download list
            // leaves it visible with no rows. The rows of an earlier binding are dropped first.
            linkContainer.removeAllViews();
            if (product.getDownload()) {
                linkContainer.setVisibility(View.VISIBLE);
                if (product.getDownloads() != null) {

                    for (int i = 0; i < product.getDownloads().size(); i++) {
                        // A final copy of i is needed because the anonymous listeners below can
                        // capture only final or effectively final locals.
                        final int finalI = i;
                        View view = LayoutInflater.from(ActivityShoppingHistoryDetail.this).inflate(R.layout.row_history_download_link, null, false);
                        TextView textViewTitle = view.findViewById(R.id.tv_title);
                        TextView textViewLink = view.findViewById(R.id.tv_link);
                        TextView textViewCopy = view.findViewById(R.id.tv_copy);
                        textViewTitle.setText(product.getDownloads().get(i).getName());
                        textViewLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The URL is read from the list at click time, not when the row
                                // was built.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getDownloads().get(finalI).getUrl())));
                            }
                        });

                        textViewCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The download name becomes the clip label and the URL becomes the
                                // copied text.
                                ClipData clip = ClipData.newPlainText(product.getDownloads().get(finalI).getName(), product.getDownloads().get(finalI).getUrl());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(ActivityShoppingHistoryDetail.this, "آدرس فایل در کلیپبورد کپی شد.", Toast.LENGTH_LONG).show();
                            }
                        });

                        linkContainer.addView(view);
                    }
                }
            } else {
                linkContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null products array gives zero rows instead of an exception.
            return shoppingHistory.getProducts() == null ? 0 : shoppingHistory.getProducts().length;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked in its own if, so only the branch for the returning screen
        // runs.
        if (requestCode == COMPLETE_REGISTER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.registration_was_completed, Toast.LENGTH_LONG).show();
                // This order is paid with check_out_order; the gateway screen would check out the cart.
                checkRegistration();
            } else {
                Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.login_successful), Toast.LENGTH_LONG).show();
                // A successful login continues to registration completion, then to this order's checkout.
                ActivityCompleteRegister.startForResult(this, COMPLETE_REGISTER_REQUEST_CODE);
            } else {
                Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            }
        }

        // A successful gateway setup finishes the activity without calling setResult, so the
        // caller still gets the RESULT_CANCELED set in onCreate.
        if (requestCode == GET_WAY_SETTING_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.getways_setting_was_completed, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, R.string.getways_setting_is_not_completed, Toast.LENGTH_LONG).show();
            }
        }

        // For request 1000, every result code, even a cancel, sets RESULT_OK and closes the
        // screen.
        if (requestCode == 1000) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Looks up each row's child views once, when the row is inflated, so that binding does not
     * search the view tree again.
     */
    private class ProductViewHOlder extends RecyclerView.ViewHolder {

        TextView textViewTitle;
        TextView textViewFinalPrice;
        TextView textViewTotalPrice;
        ImageView imageView;
        TextView tvCount;
        public LinearLayout linkContainer;
        public View root;

        public ProductViewHOlder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.tv_title);
            textViewTotalPrice = itemView.findViewById(R.id.tv_total_price);
            textViewFinalPrice = itemView.findViewById(R.id.tv_final_price);
            imageView = itemView.findViewById(R.id.image);
            tvCount = itemView.findViewById(R.id.tv_count);
            linkContainer = itemView.findViewById(R.id.links_container);
            // The whole row view is kept so that a tap anywhere on it opens the product.
            root = itemView;

        }
    }


}
