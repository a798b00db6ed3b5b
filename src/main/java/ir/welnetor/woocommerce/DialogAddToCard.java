/*
 * Shows a product in a dialog where the user picks a quantity and, for a variable product, a
 * combination of attribute options, then sends it to the shopping cart. The constructor inflates
 * the layout, stretches the window to full width, fills the views from the product and wires the
 * buttons. For a variable product with attributes, one spinner row is added per variation
 * attribute. Each spinner choice asks RequestHandler for the matching variation and stores it in
 * mAttributeDetail, which the increase and add buttons read to check stock and to choose the id
 * sent. Adding needs a non-empty count other than "0", a logged-in user and a connection; success
 * opens the cart screen and closes the dialog.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetAttrInfoCallBack;
import ir.welnetor.woocommerce.callback.SimpleCallbsck;
import ir.welnetor.woocommerce.database_models.Attribute;
import ir.welnetor.woocommerce.database_models.AttributeDetail;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class DialogAddToCard extends Dialog {
    View btnDecrase;
    View btnAdd;
    View btnCancel;
    View btnIncrease;
    EditText etCount;
    TextView
            tvTitle
            , tvPrice
            , tvAttrPrice
            , tvDes
            , tvStockQuantity
            , tvOldPrice;
    ImageView imageView;
    Product product;
    Activity mActivity;

    /**
     * Variation resolved for the current spinner choices. It is null until the first lookup
     * answers, and each answer that matches the latest choice replaces it. An answer of null, or
     * one with an id of zero or less, counts as unavailable.
     */
    AttributeDetail mAttributeDetail;

    /**
     * Each showProgressDialog call creates a new instance, so stopProgressDialog dismisses only
     * the one shown most recently.
     */
    private MyProgressDialog myProgressDialog;

    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(getContext());
        myProgressDialog.setMessage(message);
        myProgressDialog.show();

    }

    /**
     * The null check covers the case where no progress dialog was ever shown.
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    /**
     * All views and listeners are set up before the constructor returns. bindData skips filling
     * the views when product is null.
     */
    public DialogAddToCard(Activity context, Product product) {
        super(context, R.style.NoTitleDialog);
        this.product = product;
        mActivity = context;
        init();
    }

    /**
     * The transparent background lets the layout's own shape show. MATCH_PARENT makes the dialog
     * span the screen width, and the height follows the content.
     */
    private void customize() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void init() {
        // The content must be set before the findViewById calls below, because they search this
        // layout.
        setContentView(R.layout.dialog_add_to_card);
        customize();
        tvTitle = findViewById(R.id.tv_title);
        tvDes = findViewById(R.id.tv_description);
        tvPrice = findViewById(R.id.tv_price);
        tvStockQuantity = findViewById(R.id.tv_stock_quantity);
        tvAttrPrice = findViewById(R.id.tv_attr_price);
        tvOldPrice = findViewById(R.id.tv_old_price);

        btnDecrase = findViewById(R.id.btn_negative);
        btnIncrease = findViewById(R.id.btn_add_positive);
        btnCancel = findViewById(R.id.btn_disagree);
        btnAdd = findViewById(R.id.btn_agree);

        etCount = findViewById(R.id.et_count);

        imageView = findViewById(R.id.image);

        // setupAttributes is reached from here and gives each spinner its adapter. Android then
        // reports the first option as selected once the spinner is laid out, so a variation lookup
        // starts without any user action.
        bindData();

        btnDecrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is treated as zero so that parseInt has a number, and the count
                // never goes below zero.
                if (TextUtils.isEmpty(etCount.getText().toString()))
                    etCount.setText(String.valueOf(0));

                int count = Integer.parseInt(etCount.getText().toString());
                if (count > 0)
                    etCount.setText(String.valueOf(count - 1));
            }
        });


        btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(etCount.getText().toString()))
                    etCount.setText(String.valueOf(0));

                int count = Integer.parseInt(etCount.getText().toString());
                // A variable product with attributes checks stock against the resolved variation;
                // every other product checks against its own stock. Example: with managed stock of
                // 3, a count of 3 cannot step to 4, while a count of 2 becomes 3.
                if (product.getAttributes() != null && product.getAttributes().length > 0
                        && product.isVariation()) {
                    // Increases are blocked when no variation is resolved or its id is zero or
                    // less. When the variation does not manage stock, increases are unlimited.
                    if (mAttributeDetail == null || mAttributeDetail.getId() <= 0
                            || (mAttributeDetail.isManaging_stock()
                            && mAttributeDetail.getStock_quantity() <= count))
                        Toast.makeText(getContext(), "محصول موجود نیست.", Toast.LENGTH_LONG)
                                .show();
                    else
                        etCount.setText(String.valueOf(count + 1));

                } else {
                    if (product.isManaging_stock() && product.getStock_quantity() <= count)
                        Toast.makeText(getContext(), "محصول موجود نیست.", Toast.LENGTH_LONG)
                                .show();
                    else
                        etCount.setText(String.valueOf(count + 1));

                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty count other than the text "0" goes on. A guest is sent to the
                // login screen with request code 1000 instead, and with no connection the click
                // does nothing.
                if (!TextUtils.isEmpty(etCount.getText().toString())
                        && !etCount.getText().toString().equals("0"))
                    if (LoginInfo.isLogeddIn(getContext())) {
                        if (new ConnectionDetector(getContext()).isConnectingToInternet()) {
                            showProgressDialog("در حال ارسال...");
                            long productId;
                            // The variation id is sent only when a variation has been resolved for
                            // a variable product with attributes; otherwise the product id is
                            // used.
                            if(product.getAttributes()!=null&&product.getAttributes().length>0&&mAttributeDetail!=null&&product.isVariation())
                                productId=mAttributeDetail.getId();
                            else
                                productId=product.getId();
                            RequestHandler.addToCard(getContext(), productId
                                    , Integer.parseInt(etCount.getText().toString()), new SimpleCallbsck() {
                                        @Override
                                        public void onResponseAction() {
                                            // Success hides the progress, opens the cart screen
                                            // and closes this dialog. On error the dialog stays
                                            // open and shows a toast, so the user can try again.
                                            stopProgressDialog();
                                            ActivityShoppingCard.start(getContext());
                                            dismiss();
                                        }

                                        @Override
                                        public void onErrorAction(String error) {
                                            stopProgressDialog();
                                            Toast.makeText(getContext(), "خطا", Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }
                    } else
                        ActivityLogin.startForResult(mActivity, 1000);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    private void bindData() {
        if (product != null) {
            tvTitle.setText(product.getTitle());
            tvDes.setText(product.getDescription());
            // A null price shows a call-for-price text in place of the price and hides the old
            // price.
            if(product.getPrice()==null) {
                tvOldPrice.setVisibility(View.INVISIBLE);
                tvPrice.setText("تماس بگیرید");
            }
            else {
                tvPrice.setText(product.getPriceStr(getContext()));

                // A regular price above the current price is shown struck through. intValue
                // truncates both values, so 99.5 and 99.9 compare as equal and no old price
                // appears.
                if (product.getRegular_price() != null
                        && product.getPrice().intValue() < product.getRegular_price().intValue()) {
                    tvOldPrice.setText(product.getRegular_priceStr(getContext()));
                    tvOldPrice.setVisibility(View.VISIBLE);
                    tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // INVISIBLE, rather than GONE, keeps the old price's space in the layout.
                    tvOldPrice.setVisibility(View.INVISIBLE);
                }
            }

            // Picasso loads the image asynchronously; with no featured source, the ImageView keeps
            // its layout default.
            if (product.getFeatured_src() != null)
                Picasso.with(getContext()).load(product.getFeatured_src()).into(imageView);

            // Spinner rows are built only for variable products whose attribute array has at least
            // one entry.
            if(product.isVariation())
            {
                if(product.getAttributes()!=null&&product.getAttributes().length>0)
                    setupAttributes();
            }
        }
    }

    /**
     * Adds one row with a title and a spinner for each non-null attribute marked as a variation,
     * and skips the others. All spinners share selectedAttrs, which maps each attribute name to
     * its chosen option, so every lookup sends the choices from all spinners that have reported so
     * far.
     */
    public void setupAttributes() {
        final Map<String, String> selectedAttrs = new HashMap();
        LinearLayout attrContainer = findViewById(R.id.attrs_container);
        for (int i = 0; i < product.getAttributes().length; i++) {
            final Attribute attribute = product.getAttributes()[i];
            if (attribute != null&&attribute.isVariation()) {
                // The row is inflated without a parent and attached by addView below. Each row
                // gets its own listener, bound to its own attribute.
                View attrView = getLayoutInflater().inflate(R.layout.attrs_contaimer, null, false);
                TextView tvAttrTitle = attrView.findViewById(R.id.tv_attr_title);
                Spinner spinner = attrView.findViewById(R.id.spinner);
                tvAttrTitle.setText(attribute.getTitle());

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                        // position indexes the same options array that was given to the adapter,
                        // so it maps straight to the chosen option. The copy lets the callback
                        // tell whether a newer choice has been made since this request.
                        selectedAttrs.put(attribute.getName(), attribute.getOptions()[position]);
                        final Map<String, String> requestedAttrs = new HashMap<>(selectedAttrs);
                        // While the lookup runs, the progress bar replaces the price, the stock
                        // text and both dividers.
                        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        tvAttrPrice.setVisibility(View.GONE);
                        tvStockQuantity.setVisibility(View.GONE);
                        findViewById(R.id.divider1).setVisibility(View.GONE);
                        findViewById(R.id.divider2).setVisibility(View.GONE);
                        RequestHandler.getAttrInfo(getContext(), product.getId(), selectedAttrs, new GetAttrInfoCallBack() {
                            @Override
                            public void onGetAttrInfoSuccessAction(AttributeDetail attrInfo) {
                                // an answer for an earlier choice must not overwrite the latest one
                                if (!requestedAttrs.equals(selectedAttrs))
                                    return;
                                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                tvAttrPrice.setVisibility(View.VISIBLE);
                                tvStockQuantity.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                                findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                                // The answer is stored even when it is null or unresolved, so the
                                // increase and add buttons always work from the latest answer.
                                mAttributeDetail = attrInfo;
                                // A resolved variation resets the count to 1, or to 0 when its
                                // managed stock is zero or less. An unresolved one shows the
                                // no-stock text, sets the count to 0 and hides the price.
                                if (mAttributeDetail != null && mAttributeDetail.getId() > 0) {
                                    tvAttrPrice.setText(String.valueOf(attrInfo.getPriceStr(getContext())));
                                    if(!mAttributeDetail.isManaging_stock()) {
                                        tvStockQuantity.setText("موجودی: موجود");
                                        etCount.setText("1");
                                    }else {
                                        tvStockQuantity.setText("موجودی: " + attrInfo.getStock_quantity());
                                        if (attrInfo.getStock_quantity() > 0)
                                            etCount.setText("1");
                                        else
                                            etCount.setText("0");
                                    }
                                } else {
                                    tvStockQuantity.setText("موجودی: موجود نیست");
                                    etCount.setText("0");
                                    tvAttrPrice.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onGetAttrInfoErrorAction(String message) {
                                // the selection could not be resolved, so drop it again
                                selectedAttrs.remove(attribute.getName());
                                // Any lookup error closes the whole dialog after the toast.
                                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The listener is attached before the adapter, so the first automatic selection
                // reaches it.
                spinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, attribute.getOptions()));
                attrContainer.addView(attrView);
            }
        }
    }
}
