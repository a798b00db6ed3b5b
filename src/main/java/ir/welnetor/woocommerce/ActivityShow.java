/*
 * Shows one product's detail screen. onCreate makes the image header square, wires the buttons,
 * then takes a product id from the "product_id" extra or from a deep-link URI and passes it to
 * loadProduct. The request callback stores the result in mProduct and then runs refreshSlider,
 * bindData, seen and setupTimer in that order, and each of these reads mProduct; an error or a
 * null product closes the screen. The click handler and the app-bar offset listener also read
 * mProduct or restyle the header buttons, and onDestroy stops the countdown and cancels the
 * pending request by its tag. Static helpers build share and dial intents from a given product or
 * contact info.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarRecord;
import com.rd.Orientation;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetProductCallBack;
import ir.welnetor.woocommerce.callback.SeenProductCallBack;
import ir.welnetor.woocommerce.database_models.Fav;
import ir.welnetor.woocommerce.database_models.Images;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.database_models.Seen;
import ir.welnetor.woocommerce.models.AboutUsInfo;
import ir.welnetor.woocommerce.models.ThemeInfo;
import ir.welnetor.woocommerce.my_views.ExpandableTextView;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityShow extends BaseAppCompat implements View.OnClickListener {

    private String TAG = ActivityShow.class.getSimpleName();
    ImageView btnBack;
    View btnLike;
    /**
     * Set only in the success callback of loadProduct; the bind, click, seen and timer code all
     * read it.
     */
    Product mProduct;
    WebView wvBody;
    ExpandableTextView tvBody;
    TextView tvTitle, tvPrice, tvSeen, tvAttrs;
    CardView cardViewAttrs;
    ShoppingCardButtonTransparent mShoppingCardButton;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    private MyProgressDialog myProgressDialog;
    private AppBarLayout appBarLayout;
    // The sale countdown and the product request, both stopped when the screen is destroyed.
    private CounterClass counterClass;
    private String productReqTag;

    /**
     * Each call creates a new dialog and replaces the field, so stopProgressDialog and
     * onBackPressed reach only the most recent one.
     */
    public void showProgressDialog(String message) {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage(message);
        myProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (myProgressDialog != null) myProgressDialog.dismiss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_product);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams)
                findViewById(R.id.image_slider_co).getLayoutParams();
        lp.width = CollapsingToolbarLayout.LayoutParams.MATCH_PARENT;
        // The header height is set to the screen width in pixels, so the slider is square: a 1080
        // px wide screen gives a 1080 px tall header.
        lp.height = displayMetrics.widthPixels;
        lp.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        findViewById(R.id.image_slider_co).setLayoutParams(lp);

        mShoppingCardButton = findViewById(R.id.btn_shopping_card_trans);
        // White stroke is the starting look; the offset listener restyles this button as the app
        // bar scrolls.
        mShoppingCardButton.setStrokeColor(ActivityShow.this, android.R.color.white);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_add_to_basket).setOnClickListener(this);
        findViewById(R.id.btn_more_comments).setOnClickListener(this);
        tvBody = findViewById(R.id.tv_body);
        wvBody = findViewById(R.id.wv_body);
        tvTitle = findViewById(R.id.tv_title);
        tvPrice = findViewById(R.id.tv_price);
        tvSeen = findViewById(R.id.tv_seen);
        tvAttrs = findViewById(R.id.tv_attrs);
        btnLike = findViewById(R.id.btn_like);
        btnBack = findViewById(R.id.btn_back);
        cardViewAttrs = findViewById(R.id.cardview_attrs);

        appBarLayout = findViewById(R.id.app_bar_layout);
        // The listener field is initialised before onCreate runs, but it uses btnBack and
        // mShoppingCardButton, which are assigned above, so it is registered only after them.
        appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);

        if (getIntent() != null) {

            // The extra takes precedence over any data URI. -1 is both the getLongExtra default
            // and the "no id" value, and in that case nothing is loaded.
            if (getIntent().hasExtra("product_id")) {
                long product_id = getIntent().getLongExtra("product_id", -1);
                if (product_id != -1) {
                    loadProduct(product_id);
                }
            } else {

                // The data URI's full string, host, path and scheme are logged at error level.
                if (getIntent().getData() != null) {
                    Log.e("~!~!@@getIntent().getData()", getIntent().getData().toString());
                    Log.e("~!~!@@getIntent().getData().getHost()", getIntent().getData().getHost());
                    Log.e("~!~!@@getIntent().getData().getPath()", getIntent().getData().getPath());
                    Log.e("~!~!@@getIntent().getData()", getIntent().getData().getScheme());
                }

                // Deep link: the product id is made of the digits after the last '?'
                if (getIntent() != null && getIntent().getData() != null
                        && getIntent().getData().toString().contains("?")
                        && getIntent().getData().toString().substring(getIntent().getData().toString().lastIndexOf("?") + 1) != null) {
                    // The id is every digit after the last '?' with the rest stripped, so
                    // "…/app?p=42" gives 42. This matches the link built in sharePost. A query
                    // without a usable number closes the screen with an error.
                    int productId;
                    try {
                        // Digits beyond int range also throw NumberFormatException, so an id over
                        // 2147483647 takes the same close-with-error path.
                        productId = Integer.parseInt(getIntent().getData().toString().substring(getIntent().getData().toString().lastIndexOf("?") + 1).replaceAll("[\\D]", ""));
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    loadProduct(productId);
                } else {
                    // Reached when there is no extra and the data URI is missing or has no '?';
                    // the screen shows this literal text and closes.
                    Toast.makeText(this, "!intent.hasExtra(\"ad_id\") || intent.getStringExtra(\"ad_id\") == null", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        }

    }

    /**
     * The tag returned by RequestHandler.getProduct is kept so onDestroy can cancel the request if
     * the screen closes before the reply arrives.
     */
    public void loadProduct(long product_id) {
        showProgressDialog("در حال دریافت محصول...");
        productReqTag = RequestHandler.getProduct(this, product_id, new GetProductCallBack() {
            @Override
            public void onGetProductSuccessAction(Product product) {
                // The dialog is dismissed first, so it closes on both the null and the non-null
                // branch.
                stopProgressDialog();
                mProduct = product;
                if (mProduct == null) {
                    Toast.makeText(ActivityShow.this, R.string.get_product_info_error, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // These four steps must follow the assignment above, because each dereferences
                    // mProduct.
                    refreshSlider();
                    bindData();
                    seen();
                    setupTimer();
                }
            }

            @Override
            public void onGetProductErrorAction(String error) {
                stopProgressDialog();
                Toast.makeText(ActivityShow.this, R.string.error, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void refreshSlider() {

        // A null or empty image array hides the whole slider container instead of showing an empty
        // pager.
        Images[] images = mProduct.getImages();

        View view = findViewById(R.id.container_image_slider);
        if (images != null && images.length != 0) {
            view.setVisibility(View.VISIBLE);
            initViews(images);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindData() {

        // bindData is only called from the non-null branch of loadProduct, so this check does not
        // fire there.
        if (mProduct == null) finish();

        // Any stored Fav row whose product column equals this id marks the product as liked.
        List<Fav> favs = Fav.find(Fav.class, "product=?", String.valueOf(mProduct.getId()));

        if (favs.size() > 0) {
            ((ImageView) findViewById(R.id.btn_like)).setImageResource(R.drawable.ic_favorite_red_24dp);
            // For a product that is already a favourite the heart is red and tapping it does
            // nothing, so it cannot be un-liked from this screen.
            findViewById(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            findViewById(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fav.exist is checked again on each tap, so repeated taps add one favourite
                    // only. The product row is saved before the Fav that points to it.
                    if (!Fav.exist(mProduct.getId())) {

                        mProduct.save();

                        Fav fav = new Fav();
                        fav.setProduct(mProduct);
                        SugarRecord.save(fav);
                        Toast.makeText(ActivityShow.this, "به علاقه مندی ها اضافه شد.", Toast.LENGTH_SHORT).show();
                        ((ImageView) findViewById(R.id.btn_like)).
                                setImageResource(R.drawable.ic_favorite_red_24dp);
                    }
                }
            });

            ((ImageView) findViewById(R.id.btn_like)).
                    setImageResource(R.drawable.ic_favorite_gray_24dp);

        }

        // The description is treated as HTML and rendered in the WebView with an empty base URL.
        wvBody.loadDataWithBaseURL("", mProduct.getDescription(), "text/html", "UTF-8", "");
        tvSeen.setText(" " + mProduct.getView_count() + " ");
        tvTitle.setText(mProduct.getTitle());

        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        // A single space as the title, with both title colors transparent, keeps the collapsing
        // toolbar from showing any visible title; tvTitle shows it instead.
        mCollapsingToolbarLayout.setTitle(" ");
        mCollapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER);
        mCollapsingToolbarLayout.setExpandedTitleGravity(
                Gravity.BOTTOM | Gravity.START);
        mCollapsingToolbarLayout.
                setExpandedTitleColor(
                        getResources().getColor(android.R.color.transparent));
        mCollapsingToolbarLayout.
                setCollapsedTitleTextColor(
                        getResources().getColor(android.R.color.transparent));

        // Color.parseColor throws IllegalArgumentException if the stored primary color string is
        // not a valid color such as "#RRGGBB".
        mCollapsingToolbarLayout.
                setContentScrimColor(Color.parseColor(ThemeInfo.getPreferences(this).getPrimaryColor()));
        mCollapsingToolbarLayout.
                setStatusBarScrimColor(Color.parseColor(ThemeInfo.getPreferences(this).getPrimaryColor()));

        mCollapsingToolbarLayout.setCollapsedTitleTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf"));

        mCollapsingToolbarLayout.setExpandedTitleTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf"));

        RatingBar rb = findViewById(R.id.ratingbar);
        rb.setRating(mProduct.getAverage_rating());

        // A null price means "call us": the sale flag is hidden, and the same null check in
        // onClick sends the basket button to the dialer.
        if (mProduct.getPrice() == null) {
            findViewById(R.id.flag_special).setVisibility(View.GONE);
            tvPrice.setText("تماس بگیرید");

        } else {
            tvPrice.setText(this.mProduct.getPriceStr(this));

            // Both prices go through intValue() before comparing, so any fraction is dropped: 9.5
            // against 9.9 compares 9 with 9 and shows no sale flag.
            if (mProduct.getRegular_price() != null &&
                    mProduct.getPrice().intValue() < mProduct.getRegular_price().intValue()) {
                findViewById(R.id.flag_special).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.flag_special).setVisibility(View.GONE);

            }
        }

        // A null attribute string hides the attributes card; otherwise the string is parsed as
        // HTML.
        if (mProduct.attrsStr() != null) {
            cardViewAttrs.setVisibility(View.VISIBLE);
            tvAttrs.setText(Html.fromHtml(mProduct.attrsStr()));

        } else cardViewAttrs.setVisibility(View.GONE);


    }

    /**
     * The app bar reports offset 0 when fully expanded and a negative offset as it collapses, and
     * this runs on every scroll step.
     */
    AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // Expanded: grey back arrow and grey basket with white text; the final white stroke
            // call overrides the primary-color stroke set a few lines earlier.
            if (verticalOffset == 0) {

                btnBack.setImageResource(R.drawable.ic_arrow_back_grey_24dp);

                mShoppingCardButton.setStrokeColor(ActivityShow.this, ThemeInfo.getPreferences(ActivityShow.this).getPrimaryColorInt());
                mShoppingCardButton.setSrc(R.drawable.ic_basket_gray_24dp);
                mShoppingCardButton.setTextColor(ActivityShow.this, Color.WHITE);
                mShoppingCardButton.setBackgroundColor(ActivityShow.this, Color.GRAY);
                mShoppingCardButton.
                        setStrokeColor(ActivityShow.this, android.R.color.white);

            } else {

                // Any collapse at all: white icons, primary-color text and stroke, and a white
                // button background.
                mShoppingCardButton.
                        setStrokeColor(ActivityShow.this, android.R.color.white);
                btnBack.setImageResource(R.drawable.ic_arrow_back_white_24dp);
                mShoppingCardButton.setSrc(R.drawable.ic_basket_white_24dp);
                mShoppingCardButton.setTextColor(ActivityShow.this, ThemeInfo.getPreferences(ActivityShow.this).getPrimaryColorInt());
                mShoppingCardButton.
                        setStrokeColor(ActivityShow.this, ThemeInfo.getPreferences(ActivityShow.this).getPrimaryColorInt());
                mShoppingCardButton.setBackgroundColor(ActivityShow.this, Color.WHITE);

            }
        }
    };

    /**
     * The sale dates are parsed as yyyy-MM-dd. If a date fails to parse, the stack trace is
     * printed and that Calendar keeps the time at which it was created.
     */
    public void setupTimer() {

        final View boxTimer = findViewById(R.id.box_timer);

        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Calendar calstart = Calendar.getInstance();
        try {
            calstart.setTime(sdf.parse(mProduct.getDate_on_sale_from()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calend = Calendar.getInstance();
        try {
            calend.setTime(sdf.parse(mProduct.getDate_on_sale_to()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both bounds are strict. A to-date parses to midnight at the start of that day, so the
        // countdown ends as that day begins.
        if (now.after(calstart) && now.before(calend)) {
            // Empty date strings hide the box even when the window check above passes.
            if (TextUtils.isEmpty(mProduct.getDate_on_sale_from()) ||
                    TextUtils.isEmpty(mProduct.getDate_on_sale_to())) {
                boxTimer.setVisibility(View.GONE);
            } else {
                boxTimer.setVisibility(View.VISIBLE);
                // The counter gets the milliseconds left until the end date, with a 1000 ms step;
                // two hours left gives 7,200,000.
                counterClass = new CounterClass(calend.getTimeInMillis() - now.getTimeInMillis(), 1000);

                // The hour, minute and second views are handed over before start() so the first
                // tick has somewhere to write.
                counterClass.setH(boxTimer.findViewById(R.id.tv_hour));
                counterClass.setM(boxTimer.findViewById(R.id.tv_minute));
                counterClass.setS(boxTimer.findViewById(R.id.tv_second));

                counterClass.start();

            }
        } else {
            boxTimer.setVisibility(View.GONE);
        }

    }


    /**
     * Every activity result is ignored, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and the tagged request keeps ticks and the product callback from
        // touching views after the screen is gone.
        super.onDestroy();
        if (counterClass != null)
            counterClass.cancel();
        if (productReqTag != null)
            AppController.getInstance().cancelPendingRequests(productReqTag);
    }

    /**
     * The activity is started here, and the returned intent has already been used. onCreate reads
     * "product_id" as a long.
     */
    public static Intent startNewInstance(Context context, long product_id) {
        Intent intent = new Intent(context, ActivityShow.class);
        intent.putExtra("product_id", product_id);
        context.startActivity(intent);
        return intent;
    }

    @Override
    public void onClick(View v) {

        // The like button is not handled here, because bindData gives it its own listener.
        switch (v.getId()) {

            case R.id.btn_more_comments:
                // The comments screen opens only when ConnectionDetector reports a connection;
                // otherwise a short error toast appears.
                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    ActivityComments.newInstance(this, mProduct);
                } else {
                    Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                sharePost(this, mProduct);
                break;
            case R.id.btn_add_to_basket:

                // With no price, the add-to-cart dialog is skipped: a toast explains why and the
                // dialer opens with the stored contact phone, if there is one.
                if (mProduct.getPrice()!= null){

                    DialogAddToCard dialogAddToCard = new DialogAddToCard(ActivityShow.this, mProduct);
                    dialogAddToCard.show();
                }else {
                    Toast.makeText(this, "برای اطلاع از قیمت ها تماس بگیرید.", Toast.LENGTH_LONG).show();
                    call(ActivityShow.this, AboutUsInfo.getPreferences(this));
                }

                break;

        }

    }

    /**
     * A view is reported only when online and when no local Seen row exists for this product. The
     * Seen row is written only on success, so a failed report is retried the next time the product
     * opens.
     */
    public void seen() {

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            if (!Seen.exist(mProduct.getId())) {
                RequestHandler.SeenProduct(this, mProduct.getId(), new SeenProductCallBack() {
                    @Override
                    public void onSeenProductSuccessAction() {

                        Seen seen = new Seen();
                        seen.setProduct(mProduct);
                        SugarRecord.save(seen);
                        // The count is bumped locally to match the server-side increment without
                        // reloading the product.
                        mProduct.setView_count(mProduct.getView_count() + 1);
                        tvSeen.setText(" " + mProduct.getView_count() + " ");
                    }

                    @Override
                    public void onSeenProductErrorAction(String error) {
                        Toast.makeText(ActivityShow.this, R.string.error_try_again, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * The link ends in "/app?p=" plus the id, for example "/app?p=42". The title is the subject,
     * title and link form the text, and the user picks the target app from a chooser.
     */
    public static void sharePost(Context context, Product product) {
        Log.d("~!~!post_id", product.getId() + "");
        String uri = context.getString(R.string.website_url_www)
                + "/app?p=" + product.getId();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, product.getTitle() + "\n" + uri);

        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_using)));
    }

    /**
     * One ImageView per image is given to HomeAdapter, and the page indicator is bound to the same
     * pager so its dots follow the swipes.
     */
    private void initViews(Images[] images) {

        HomeAdapter adapter = new HomeAdapter();
        adapter.setData(createPageList(images));

        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(adapter);

        PageIndicatorView pageindicatorView = findViewById(R.id.pageindicatorview);
        pageindicatorView.setViewPager(pager);
        pageindicatorView.setOrientation(Orientation.HORIZONTAL);
    }

    @NonNull
    private ArrayList<ImageView> createPageList(Images[] images) {

        ArrayList<ImageView> list = new ArrayList<>();

        for (int i = 0; i < images.length; i++) {
            list.add(createPageView(images[i]));
        }
        return list;
    }

    @NonNull
    private ImageView createPageView(Images image) {

        ImageView imageView = new ImageView(this);
        // Picasso loads the image from the src URL in the background and sets it on the view when
        // it arrives.
        Picasso.with(this).load(image.getSrc()).into(imageView);

        return imageView;
    }

    /**
     * Returns true only when both the info and its phone are non-null and the dial intent has been
     * started. ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    public static boolean call(Context context, AboutUsInfo aboutUsInfo) {
        if (aboutUsInfo != null && aboutUsInfo.getPhone() != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + aboutUsInfo.getPhone()));
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back while the progress dialog is showing closes the dialog and the whole activity.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            stopProgressDialog();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
