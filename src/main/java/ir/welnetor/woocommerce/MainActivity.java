/*
 * Runs the store app's main screen: a navigation drawer whose items swap fragments into the
 * container, open other activities, or run actions such as logout, language change and sharing the
 * installed APK. onCreate must build the drawer items, then the builder, then the drawer, and only
 * then fill the header and social footer, because each step reads fields the previous one set.
 * Login state from LoginInfo and the cart count cached in preferences under "cart_count" drive the
 * header, the logout item and the cart badge. onResume and a successful login result refresh all
 * three through updateMenuInfo, which can also fetch a fresh cart count and user data from the
 * server.
 */
package ir.welnetor.woocommerce;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;
import com.tsums.androidcookiejar.PersistentCookieStore;

import ir.welnetor.woocommerce.callback.ChangeLanguageCallback;
import ir.welnetor.woocommerce.callback.GetNonceCallBack;
import ir.welnetor.woocommerce.callback.GetShoppingCardCountCallback;
import ir.welnetor.woocommerce.callback.OnSocialActins;
import ir.welnetor.woocommerce.callback.OpenDrawerItemCallback;
import ir.welnetor.woocommerce.callback.RegisterCallBack;
import ir.welnetor.woocommerce.models.AboutUsInfo;
import ir.welnetor.woocommerce.models.CustomMenusInfo;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.models.ThemeInfo;
import ir.welnetor.woocommerce.models.User;
import ir.welnetor.woocommerce.my_views.CustomSocialPrimaryDrawerItem;
import ir.welnetor.woocommerce.my_views.MyCircleStateListDrawable;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own drawer click listener, as the language dialog's callback and as the target that
 * fragments use to jump to the latest, best-selling or most-visited lists; the slider click
 * callback does nothing.
 */
public class MainActivity extends BaseAppCompat implements BaseSliderView.OnSliderClickListener,
        Drawer.OnDrawerItemClickListener, ChangeLanguageCallback, OpenDrawerItemCallback {


    /**
     * Stays null until onCreate builds it, which is why toggleDrawer, closeDrawer, onBackPressed
     * and the jump callbacks check it first.
     */
    private Drawer drawer;
    DrawerBuilder drawerBuilder;
    PrimaryDrawerItem drawerItemHome;
    PrimaryDrawerItem drawerItemCategoies;
    CustomSocialPrimaryDrawerItem drawerItemSocial;
    PrimaryDrawerItem drawerItemParticular;
    PrimaryDrawerItem drawerItemLast;
    PrimaryDrawerItem drawerItemBestSelling;
    PrimaryDrawerItem drawerItemMostVisited;
    SecondaryDrawerItem drawerItemLogout;
    PrimaryDrawerItem drawerItemFavorite;
    PrimaryDrawerItem drawerItemShoppingCard;
    PrimaryDrawerItem drawerItemShoppingHistory;
    PrimaryDrawerItem drawerItemShareApp;
    PrimaryDrawerItem drawerItemNews;
    /**
     * Starts empty and is filled by createCustomDrawerItems before createDrawerBuilder reads it,
     * so the builder loop runs zero times when no custom menus are stored.
     */
    List<SecondaryDrawerItem> customSecondaryDrawerItems = new ArrayList<>();
    SecondaryDrawerItem drawerItemLanguage;
    SecondaryDrawerItem drawerItemUboutUs;
    /**
     * Tag returned by the cart-count request, kept so onDestroy can cancel that request; it stays
     * null until updateBadgeCount sends one.
     */
    private String cartCountReqTag;
    TextView tvTitle;



    /**
     * Passed to ActivityLogin.startForResult; onActivityResult refreshes the menu only when a
     * result comes back with this code and RESULT_OK.
     */
    private int LOGIN_REQUEST_CODE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Writes each stored cookie's index and name to the log at error level when the screen is
        // created.
        logCookies();

        tvTitle = findViewById(R.id.tv_title);

        // Layout direction is only settable from API 17; with a right-to-left locale the decor
        // view, and so the toolbar and drawer, are mirrored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        findViewById(R.id.btn_drawer_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        // Order matters: the builder takes the item objects, build() needs the builder, and the
        // header and footer steps call drawer methods, so swapping any two of these steps leaves a
        // field null.
        createDrawerItems();
        createDrawerBuilder();
        drawer = drawerBuilder.build();

        settingDrawerHeader();
        settingDrawerFooter();
        settingDrawerHeaderListener();
        // Home is shown first, matching the home item that settingDrawerHeaderListener selects.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentHome()).commit();
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        // The badge starts from the cached count, defaulting to 0, so on first launch it reads "0"
        // until updateBadgeCount gets a server value.
        int badgeCount = mySharedPreferences.getIntFromPreferences("cart_count", 0);
        drawerItemShoppingCard.withBadge("" + badgeCount)
                .withBadgeStyle(new BadgeStyle()
                        .withBadgeBackground(new MyCircleStateListDrawable(this))
                        .withTextColor(getResources().getColor(R.color.md_white_1000)));

        // Runs after the home fragment is in place, so any redirected activity opens on top of the
        // main screen rather than replacing it.
        checkBundleRequest();
    }

    private void logCookies() {
        List<HttpCookie> cookies = PersistentCookieStore.getInstance(this).getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                // only the cookie name is logged, never its value
                Log.e("@@@Cookie " + i, String.valueOf(cookies.get(i).getName()));
            }
        }
    }

    /**
     * Builds the sticky footer with Telegram and Instagram buttons from the stored about-us
     * handles, adding it only if at least one handle is non-empty.
     */
    private void settingDrawerFooter() {
        final String instagram = AboutUsInfo.getPreferences(this).getInstagram();
        final String telegram = AboutUsInfo.getPreferences(this).getTelegram();
        // Empty strings pass this null test; the check before addStickyFooterItem filters them
        // out.
        if (telegram != null || instagram != null) {
            // Disabled as a drawer item, so the row itself is not handled as a regular menu entry.
            drawerItemSocial.withEnabled(false);
            if (drawer != null) {
                if (telegram != null && !TextUtils.isEmpty(telegram)) {
                    drawerItemSocial.setTelegramActive(true);
                } else {
                    drawerItemSocial.setTelegramActive(false);
                }
                if (instagram != null && !TextUtils.isEmpty(instagram)) {
                    drawerItemSocial.setInstagramActive(true);
                } else {
                    drawerItemSocial.setInstagramActive(false);
                }
                drawerItemSocial.setOnSocialActins(new OnSocialActins() {
                    @Override
                    public void onTelegramAction() {
                        boolean isAppInstalled = isAppAvailable(MainActivity.this, "org.telegram.messenger");
                        if (isAppInstalled) {
                            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/" + telegram));
                            startActivity(telegramIntent);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.telegram_is_not_installed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onInstagramAction() {
                        // The "_u/" path with the app package set targets the Instagram app; when
                        // no activity in that package handles it, the ActivityNotFoundException
                        // branch opens the plain profile link with any viewer instead.
                        Uri uri = Uri.parse("http://instagram.com/_u/" + instagram);
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                        instagramIntent.setPackage("com.instagram.android");
                        try {
                            startActivity(instagramIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/" + instagram)));
                        }
                    }
                });
                // Example: telegram is "" and instagram is null, so the earlier null check passes
                // but this one fails and no empty footer is added.
                if ((telegram != null && !TextUtils.isEmpty(telegram)) || (instagram != null && !TextUtils.isEmpty(instagram))) {
                    drawer.addStickyFooterItem(drawerItemSocial);
                }
            }
        }
    }

    /**
     * Reads the redirect extras that start(context, bundle) can pass in; -1 stands for a missing
     * id, so a redirect needs both its flag and a real id. The two checks are independent, so both
     * activities start if both are requested.
     */
    private void checkBundleRequest() {
        if (getIntent() != null && getIntent().getBooleanExtra("redirect_to_subcategory_activity", false) &&
                getIntent().getLongExtra("parent_category_id", -1) != -1) {
            ActivitySubCategories.start(this, getIntent().getLongExtra("parent_category_id", -1), null);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("redirect_to_show_activity", false) &&
                getIntent().getLongExtra("product_id", -1) != -1) {
            ActivityShow.startNewInstance(this, getIntent().getLongExtra("product_id", -1));
        }
    }

    /**
     * The home item is selected before this activity becomes the click listener, so the startup
     * selection does not go through onItemClick. Guests get a header that opens login for a
     * result; logged-in users get no header listener here.
     */
    private void settingDrawerHeaderListener() {
        drawer.setSelection(drawerItemHome);
        drawer.setOnDrawerItemClickListener(this);
        if (!LoginInfo.isLogeddIn(this)) {
            drawer.getHeader().setBackgroundColor(ThemeInfo.getPreferences(this).getPrimaryColorInt());
            drawer.getHeader().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.startForResult(MainActivity.this, LOGIN_REQUEST_CODE);
                }
            });
        }
    }

    /**
     * Fills the header icon and title from the stored login; drawerBuilder is only non-null after
     * onCreate has run createDrawerBuilder.
     */
    private void settingDrawerHeader() {

        if (drawerBuilder != null) {
            if (LoginInfo.isLogeddIn(this)) {
                ImageView imageView = drawer.getHeader().findViewById(R.id.icon);
                TextView tv = drawer.getHeader().findViewById(R.id.title);

                User user = LoginInfo.getPreferences(this).getUser();
                // The full name is used only when both parts are non-empty; with a first name but
                // an empty last name the username is shown instead.
                if (user != null && !TextUtils.isEmpty(user.getFirst_name()) && !TextUtils.isEmpty(user.getLast_name())) {
                    tv.setText(user.getFirst_name() + " " + user.getLast_name());
                } else {
                    tv.setText(user.getUsername());
                }
                imageView.setImageResource(R.drawable.ic_account_circle_black_24dp);
            } else {
                ImageView imageView = drawer.getHeader().findViewById(R.id.icon);
                TextView tv = drawer.getHeader().findViewById(R.id.title);

                tv.setText(R.string.login_register);
                imageView.setImageResource(R.drawable.ic_lock_white_24dp);
            }
        }
    }

    /**
     * The argument order is the menu order: home and categories, then favourites, cart and
     * history, then best-selling, most-visited and latest, then news, then about, language, share
     * and logout, with dividers between groups. The header comes from the drawer_header layout and
     * the drawer opens once on first launch.
     */
    private void createDrawerBuilder() {
        drawerBuilder =
                new DrawerBuilder()
                        .withActivity(this)
                        .addDrawerItems(
                                drawerItemHome,
                                drawerItemCategoies,
                                new DividerDrawerItem(),

                                drawerItemFavorite,
                                drawerItemShoppingCard,
                                drawerItemShoppingHistory,
                                new DividerDrawerItem(),

                                drawerItemBestSelling,
                                drawerItemMostVisited,
                                drawerItemLast,
                                new DividerDrawerItem(),
                                drawerItemNews,
                                new DividerDrawerItem(),
                                drawerItemUboutUs,
                                drawerItemLanguage,
                                drawerItemShareApp,
                                drawerItemLogout


                        )
                        .withShowDrawerOnFirstLaunch(true)
                        .withHeader(R.layout.drawer_header)
                        .withDrawerGravity(Gravity.START);
        // Custom menu items are appended after the fixed items, so they always follow the logout
        // item.
        if (customSecondaryDrawerItems != null) {
            for (int i = 0; i < customSecondaryDrawerItems.size(); i++) {
                drawerBuilder.addDrawerItems(customSecondaryDrawerItems.get(i));
            }
        }
    }


    /**
     * Each item's identifier is a resource id that onItemClick switches on, and every item uses
     * the theme's primary colour for selected text. Items that swap fragments are selectable so
     * the highlight follows the shown list; items that open activities, dialogs or actions are
     * not, so the highlight stays on the current fragment.
     */
    private void createDrawerItems() {

        drawerItemSocial = new CustomSocialPrimaryDrawerItem();
        drawerItemHome = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_home)
                .withName(R.string.drawer_item_home)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withIcon(R.drawable.ic_home_gray_24dp);
        drawerItemCategoies = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_categories)
                .withName(R.string.drawer_item_categories)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(true)
                .withIcon(R.drawable.ic_view_list_gray_24dp);
        drawerItemShoppingCard = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_shopping_card)
                .withName(R.string.shopping_card)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(false)
                .withIcon(R.drawable.ic_basket_gray_24dp);
        drawerItemShoppingHistory = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_shopping_history)
                .withName(R.string.drawer_item_shopping_history)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(false)
                .withIcon(R.drawable.ic_shopping_history);
        drawerItemNews = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_posts)
                .withName(R.string.drawer_item_posts)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(false);
        drawerItemParticular = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_particular)
                .withName(R.string.drawer_item_particular)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(true);
        drawerItemLast = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_last)
                .withName(R.string.drawer_item_last)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(true);
        drawerItemBestSelling = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_best_selling)
                .withName(R.string.drawer_item_best_selling)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(true);
        drawerItemMostVisited = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_most_visited)
                .withName(R.string.drawer_item_most_visited)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(true);
        drawerItemLanguage = new SecondaryDrawerItem()
                .withIdentifier(R.id.drawer_item_language)
                .withName(R.string.drawer_item_language)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(false);
        drawerItemUboutUs = new SecondaryDrawerItem()
                .withIdentifier(R.id.drawerItemUboutUs)
                .withName(R.string.drawer_item_about_us)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(true);
        drawerItemFavorite = new PrimaryDrawerItem()
                        .withIdentifier(R.id.drawer_item_fav)
                        .withName(R.string.drawer_item_fav)
                        .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                        .withSelectable(false)
                        .withIcon(R.drawable.ic_favorite_gray_24dp);
        drawerItemShareApp = new PrimaryDrawerItem()
                .withIdentifier(R.id.drawer_item_share_app)
                .withName(R.string.drawer_item_share_app)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(false);


        drawerItemLogout = new SecondaryDrawerItem()
                .withIdentifier(R.id.drawerItemLogout)
                .withName(R.string.drawer_item_logout)
                .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                .withSelectable(false);


        // Built last so customSecondaryDrawerItems is full before createDrawerBuilder appends it.
        createCustomDrawerItems();
    }

    /**
     * Turns each stored custom menu into a non-selectable secondary item named after the menu.
     */
    private void createCustomDrawerItems() {
        List<CustomMenusInfo.CustomMenu> list = CustomMenusInfo.getCustomMenuList(this);
        if (list != null) {
            // Null entries are skipped but the index still advances, so the ids keep matching
            // positions: for [A, null, C] the items get ids 0 and 2, which onItemClick looks up in
            // the same list.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    // custom menu items use their list index as identifier
                    SecondaryDrawerItem drawerItem = new SecondaryDrawerItem()
                            .withIdentifier(i)
                            .withName(list.get(i).name)
                            .withSelectedTextColor(ThemeInfo.getPreferences(this).getPrimaryColorInt())
                            .withSelectable(false);
                    customSecondaryDrawerItems.add(drawerItem);
                }
            }
        }
    }

    /**
     * Works in two stages: the cached count is shown at once, then, when logged in and online, the
     * server count replaces it and is cached. A failed request leaves the cached value on screen.
     */
    public void updateBadgeCount() {
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        int badgeCount = mySharedPreferences.getIntFromPreferences("cart_count", 0);
        // The badge is found by the cart item's identifier, the shopping-card resource id.
        drawer.updateBadge(drawerItemShoppingCard.getIdentifier(), new StringHolder("" + badgeCount));

        if(LoginInfo.isLogeddIn(this) && new ConnectionDetector(this).isConnectingToInternet()){
            cartCountReqTag = RequestHandler.getCartCount(this, new GetShoppingCardCountCallback() {
                @Override
                public void onGetShoppingCardCountSuccessAction(int count) {
                    drawer.updateBadge(drawerItemShoppingCard.getIdentifier(), new StringHolder("" + count));
                    new MySharedPreferences(MainActivity.this).saveIntToPreferences("cart_count", count);
                }

                @Override
                public void onGetShoppingCardCountErrorAction(String message) {
                }
            });
        }
    }

    /**
     * Builds a one-profile AccountHeader showing the user's billing email, only when a user with
     * an email is stored; otherwise the header stays null. It also registers the drawer's image
     * loader.
     */
    private AccountHeader getAccountHeader() {
        AccountHeader accountHeader = null;
        LoginInfo loginInfo = LoginInfo.getPreferences(this);
        if (loginInfo != null && loginInfo.getUser() != null && loginInfo.getUser().getBilling_email() != null) {
            accountHeader = new AccountHeaderBuilder()
                    .withActivity(this)
                    .withHeaderBackground(new ColorDrawable(ThemeInfo.getPreferences(this).getPrimaryColorInt()))
                    .addProfiles(
                            new ProfileDrawerItem().withEmail(loginInfo.getUser().getBilling_email())
                    ).build();

        }

        // DrawerImageLoader.init sets one loader for the whole process; loads go through Picasso
        // with the given placeholder, and cancel stops a pending load for a view so a reused view
        // does not get an older image.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx) {
                return super.placeholder(ctx);
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                return super.placeholder(ctx, tag);
            }
        });
        // For Persian the header is rearranged for right-to-left: the current-profile view moves
        // to the right edge and the text switcher to the left. Dimensions are converted from
        // pixels to dp by dividing by density, e.g. 32 px at density 2 gives 16.
        if (LocaleHelper.getLanguage(this).equals("fa")) {
            int paddongDP = (int) (getResources().getDimension(R.dimen.material_drawer_item_padding) / getResources().getDisplayMetrics().density);
            int dp = (int) (getResources().getDimension(R.dimen.material_drawer_account_header_dropdown_margin_bottom) / getResources().getDisplayMetrics().density);
            int headerHeight = (int) (getResources().getDimension(R.dimen.material_drawer_account_header_dropdown) / getResources().getDisplayMetrics().density)
                    + (int) (getResources().getDimension(R.dimen.material_drawer_vertical_padding) / getResources().getDisplayMetrics().density) + paddongDP;

            accountHeader.getView().findViewById(R.id.material_drawer_account_header_email).setPadding(paddongDP * 2, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) accountHeader.getView().findViewById(R.id.material_drawer_account_header_current).getLayoutParams();
            // removeRule exists only from API 17, so older devices just get the added rule.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            accountHeader.getView().findViewById(R.id.material_drawer_account_header_text_section).setPadding(paddongDP, 0, paddongDP, 0);
            RelativeLayout.LayoutParams layoutParamsSwicher =
                    (RelativeLayout.LayoutParams) accountHeader.getView().findViewById(R.id.material_drawer_account_header_text_switcher).getLayoutParams();
            layoutParamsSwicher.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParamsSwicher.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            layoutParamsSwicher.setMargins(dp, dp, dp, dp);
        }
        return accountHeader;
    }


    /**
     * Opens the drawer when closed and closes it when open; does nothing before the drawer is
     * built.
     */
    private void toggleDrawer() {
        if (drawer != null) {
            if (drawer.isDrawerOpen())
                drawer.closeDrawer();
            else
                drawer.openDrawer();
        }
    }


    /**
     * Any bundle given is copied into the intent extras, which is how the redirect flags read by
     * checkBundleRequest arrive.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Identifiers are longs in the drawer library, hence the int cast for the switch on resource
     * ids. Fragment items also set the toolbar title; cart and history go through login and
     * connection checks; language opens a dialog that calls back into onChangeLanguage.
     */
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        switch ((int) drawerItem.getIdentifier()) {
            case R.id.drawer_item_last:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentLastProductList()).commit();
                tvTitle.setText(R.string.drawer_item_last);
                break;
            case R.id.drawer_item_best_selling:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentBestSellingList()).commit();
                tvTitle.setText(R.string.drawer_item_best_selling);
                break;
            case R.id.drawer_item_most_visited:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentMustVisitedList()).commit();
                tvTitle.setText(R.string.drawer_item_most_visited);
                break;
            case R.id.drawer_item_fav:
                startActivity(new Intent(this, ActivityFav.class));
                break;
            case R.id.drawer_item_home:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentHome()).commit();
                tvTitle.setText(R.string.drawer_item_home);
                break;
            case R.id.drawer_item_shopping_history:
                goToShoppingHistory();
                break;
            case R.id.drawer_item_shopping_card:
                goToShoppingCart();
                break;
            case R.id.drawer_item_posts:
                startActivity(new Intent(this, ActivityNews.class));
                break;
            case R.id.drawer_item_share_app:
                shareApplication();
                break;
            case R.id.drawer_item_categories:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentCategories()).commit();
                tvTitle.setText(R.string.drawer_item_categories);
                break;
            case R.id.drawer_item_language:
                LanguageChooser languageChooser = new LanguageChooser(this, R.style.NoTitleDialog);
                languageChooser.setCallback(this);
                languageChooser.show();
                break;
            case R.id.drawerItemUboutUs:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentAboutUs()).commit();
                tvTitle.setText(R.string.drawer_item_about_us);
                break;
            // Logout clears the stored login, zeroes the cached count and the toolbar cart
            // button's badge, then updateMenuInfo removes the logout item and resets the header
            // for a guest.
            case R.id.drawerItemLogout:
                LoginInfo.logout(this);
                new MySharedPreferences(this).saveIntToPreferences("cart_count", 0);
                ((ShoppingCardButton) findViewById(R.id.btn_shopping_card)).setBadgeCount(this, 0);
                updateMenuInfo();
                break;
        }
        // Custom menus are read again and the one whose list index equals the clicked identifier
        // is opened; clicking the item with id 2 calls open on entry 2.
        List<CustomMenusInfo.CustomMenu> customMenuList = CustomMenusInfo.getCustomMenuList(this);
        if (customMenuList != null) {
            for (int i = 0; i < customMenuList.size(); i++) {
                if (customMenuList.get(i) != null && i == drawerItem.getIdentifier()) {
                    customMenuList.get(i).open(this);
                }
            }
        }

        // Returning true marks the click as handled, so the drawer is closed here explicitly.
        closeDrawer();
        return true;
    }

    private void closeDrawer() {
        if (drawer != null && drawer.isDrawerOpen())
            drawer.closeDrawer();
    }

    /**
     * Called by the language dialog after a new language is chosen, so the screen is rebuilt with
     * the new resources.
     */
    @Override
    public void onChangeLanguage() {
        reCreate();
    }

    /**
     * Posting with a 1 ms delay runs the restart after the current call, such as the dialog
     * callback, has returned. Before API 11 recreate() is not available, so the activity finishes
     * and starts itself again with the same intent.
     */
    public void reCreate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    finish();
                    startActivity(getIntent());
                } else {
                    recreate();
                }
            }
        }, 1);
    }

    @Override
    protected void onResume() {
        Log.d("~!~!~!~!" + "onResume", "run");
        // Refreshes the badge, logout item, header and user data each time the screen comes back,
        // such as after logout elsewhere or a finished purchase.
        updateMenuInfo();
        super.onResume();
    }

    private void updateMenuInfo() {
        updateBadgeCount();
        // the logout item is only shown while a user is logged in
        if (drawer != null) {
            if (!LoginInfo.isLogeddIn(this)) {
                if (drawer.getDrawerItem(R.id.drawerItemLogout) != null) {
                    drawer.removeItem(drawerItemLogout.getIdentifier());
                }
            } else {
                if (drawer.getDrawerItem(R.id.drawerItemLogout) == null) {
                    // The logout item goes back right after the share item, where the builder
                    // puts it.
                    drawer.addItemAtPosition(drawerItemLogout, drawer.getPosition(drawerItemShareApp) + 1);
                }
            }
        }

        // Both branches redraw the header; guests get a listener that opens login, while logged-in
        // users get an empty listener that replaces any login listener left from a guest session.
        if (!LoginInfo.isLogeddIn(this)) {
            settingDrawerHeader();
            drawer.getHeader().setBackgroundColor(ThemeInfo.getPreferences(this).getPrimaryColorInt());
            drawer.getHeader().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.startForResult(MainActivity.this, LOGIN_REQUEST_CODE);
                }
            });
        } else {
            settingDrawerHeader();
            drawer.getHeader().setBackgroundColor(ThemeInfo.getPreferences(this).getPrimaryColorInt());
            drawer.getHeader().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Runs last so a fresh server copy of the user can redraw the header after the local state
        // is shown.
        updateUserMeta();
    }

    /**
     * Two chained requests: a nonce first, then, only if it is non-empty, the user meta. On
     * success the returned user is stored as the new login and the header is redrawn; errors in
     * either step are ignored.
     */
    private void updateUserMeta() {
        if (LoginInfo.isLogeddIn(this) && new ConnectionDetector(this).isConnectingToInternet()) {
            RequestHandler.getUserMetaNonce(this, new GetNonceCallBack() {
                @Override
                public void onGetNonceSuccessAction(String nonce) {
                    if(!TextUtils.isEmpty(nonce)){
                        RequestHandler.getUserMeta(MainActivity.this, new RegisterCallBack() {
                            @Override
                            public void onRegisterSuccessAction(User user) {
                                LoginInfo loginInfo = new LoginInfo(user);
                                LoginInfo.setPreferences(MainActivity.this, loginInfo);
                                settingDrawerHeader();
                                // Login is checked again after storing the new user, and the
                                // header listener is set to match it.
                                if (!LoginInfo.isLogeddIn(MainActivity.this)) {
                                    drawer.getHeader().setBackgroundColor(ThemeInfo.getPreferences(MainActivity.this).getPrimaryColorInt());
                                    drawer.getHeader().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityLogin.startForResult(MainActivity.this, LOGIN_REQUEST_CODE);
                                        }
                                    });
                                } else {
                                    drawer.getHeader().setBackgroundColor(ThemeInfo.getPreferences(MainActivity.this).getPrimaryColorInt());
                                    drawer.getHeader().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onRegisterErrorAction(String errorMsg) {

                            }
                        });
                    }
                }

                @Override
                public void onGetNonceErrorAction(String errorMsg) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login from this screen refreshes the menu; other results are ignored
        // here.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            updateMenuInfo();
        }
    }

    /**
     * Guests are sent to login for a result; after they log in the menu refreshes but the cart is
     * not opened by itself. Logged-in users who are offline get a short toast and stay here.
     */
    public void goToShoppingCart() {
        if (LoginInfo.isLogeddIn(this)) {
            if(new ConnectionDetector(this).isConnectingToInternet()) {
                startActivity(new Intent(this, ActivityShoppingCard.class));
            }else{
                Toast.makeText(this, "خطا در اتصال به اینترنت.", Toast.LENGTH_SHORT).show();
            }
        } else {
            ActivityLogin.startForResult(this, LOGIN_REQUEST_CODE);
        }
    }

    /**
     * Same gate as goToShoppingCart, leading to the order history instead.
     */
    public void goToShoppingHistory() {
        if (LoginInfo.isLogeddIn(this)) {
            if(new ConnectionDetector(this).isConnectingToInternet()) {
                startActivity(new Intent(this, ActivityShoppingHistory.class));
            }else{
                Toast.makeText(this, "خطا در اتصال به اینترنت.", Toast.LENGTH_SHORT).show();
            }
        } else {
            ActivityLogin.startForResult(this, LOGIN_REQUEST_CODE);
        }

    }

    /**
     * Set by the first back press at the home screen and cleared 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Back first closes an open drawer, then returns to the home item from any other selection,
     * and only at home needs a second press to exit. Example: presses at 0 s and 1.5 s exit;
     * presses at 0 s and 2.5 s show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (drawer != null && drawer.getCurrentSelection() != drawerItemHome.getIdentifier()) {
            // Selecting the home item goes through onItemClick, which puts the home fragment back
            // and resets the title.
            drawer.setSelection(drawerItemHome);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.please_press_again_back_to_exit, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a cart-count request still in flight so its callback does not update the drawer
        // of a destroyed activity.
        if(cartCountReqTag != null){
            AppController.getInstance().cancelPendingRequests(cartCountReqTag);
        }
    }

    /**
     * Static, so it is shared by all instances and readable elsewhere; it is true between onStart
     * and onStop of the latest instance.
     */
    public static boolean isOpen = false;

    @Override
    protected void onStart() {
        super.onStart();
        isOpen = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOpen = false;
    }

    /**
     * Returns true when the package manager finds the package; NameNotFoundException leaves the
     * result false.
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean available = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            available = true;
        } catch (PackageManager.NameNotFoundException e) {
            //Ignore
        }
        return available;

    }

    /**
     * Called by fragments to jump to a list; selecting the item runs onItemClick, which swaps in
     * that fragment and sets the title.
     */
    @Override
    public void onOpenLastProductDrawerItem() {
        if (drawer != null && drawerItemLast != null) {
            drawer.setSelection(drawerItemLast);
        }
    }

    @Override
    public void onOpenBestSellingDrawerItem() {
        if (drawer != null && drawerItemBestSelling != null) {
            drawer.setSelection(drawerItemBestSelling);
        }
    }

    @Override
    public void onOpenMustVisitedDrawerItem() {
        if (drawer != null && drawerItemMostVisited != null) {
            drawer.setSelection(drawerItemMostVisited);
        }
    }

    @Override
    public void onOpenCustomProductDrawerItem() {

    }

    /**
     * Copies the installed APK from the app's source directory into the external cache as
     * ExtractedApk plus the lower-cased app label without spaces, e.g. label "My Shop" gives
     * myshop.apk, then offers it through a chooser.
     */
    private void shareApplication() {
        ApplicationInfo app = getApplicationContext().getApplicationInfo();
        String filePath = app.sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        File originalApk = new File(filePath);
        try {
            File tempFile = new File(getExternalCacheDir() + "/ExtractedApk");
            //create a temp file
            if (tempFile.isDirectory() || tempFile.mkdirs()) {
                tempFile = new File(tempFile.getPath() + "/" + getString(app.labelRes).replace(" ", "").toLowerCase() + ".apk");
                // An existing copy is reused and FileOutputStream truncates it, so the file always
                // holds a fresh copy.
                if (tempFile.exists() || tempFile.createNewFile()) {
                    InputStream in = new FileInputStream(originalApk);
                    OutputStream out = new FileOutputStream(tempFile);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file, ending the loop; each pass writes only the
                    // len bytes actually read.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    System.out.println("File copied.");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                    startActivity(Intent.createChooser(intent, "Share app via"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
