/*
 * Tests the drawer items that open pages or other apps: the about-us page and its contact rows,
 * the language chooser that recreates the main screen, share-app, the Telegram and Instagram
 * footer, and a custom page in WebViewActivity. The main screen is opened with openMain, whose
 * controller lets the language test see that the activity was replaced. Intents the app sends out
 * are read off each activity's queue of started screens. chosen unwraps a chooser intent to reach
 * the intent inside it.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's about-us, language, share-app and custom web-page items, and its social footer,
 * with the shop's settings stored as the splash stores them.
 */
public class DrawerPagesTest extends ShopTestBase {

    /**
     * The Robolectric application, used for the language setting, the package manager and the
     * installed APK's path.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the drawer and returns the row of the item with this identifier. */
    private static View drawerRow(MainActivity main, long identifier) {
        // The drawer is opened first so that the item's row is laid out before drawerItemView
        // looks it up.
        main.findViewById(R.id.btn_drawer_toggle).performClick();
        return drawerItemView(main, identifier);
    }

    /**
     * Fails unless the intent is a chooser, then returns the intent wrapped in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aboutUsShowsTheShopAndHandsOnItsRows() {
        MainActivity main = openMain(new Intent()).get();
        drawerRow(main, R.id.drawerItemUboutUs).performClick();
        // The page counts as open once the company-name view exists in the window.
        waitFor(() -> main.findViewById(R.id.tv_company_name) != null);
        View page = main.findViewById(R.id.container);
        // The title is read from the whole window, outside the container that holds the page.
        assertEquals("درباره ما", text(main.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Demo Shop", text(page, R.id.tv_company_name));
        assertEquals("Everything you need, one tap away", text(page, R.id.tv_shoar));
        assertEquals("info@example.com", text(page, R.id.tv_email));
        assertEquals("No. 12, Example St., Tehran", text(page, R.id.tv_place));
        assertEquals("https://example.com", text(page, R.id.tv_web_site));
        // Waits until the logo image has been set.
        waitFor(() -> ((ImageView) page.findViewById(R.id.iv_logo)).getDrawable() != null);

        // The website row opens ACTION_VIEW with the shop's URL.
        page.findViewById(R.id.tv_web_site).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.com"), web.getData());
        page.findViewById(R.id.box_email).performClick();
        // The email row goes through a chooser. In the expected mailto Uri the "@" is written as
        // %40.
        assertEquals(Uri.parse("mailto:info%40example.com"), chosen(shadowOf(main).getNextStartedActivity()).getData());
        // Report-bug writes to a different address and has a fixed subject.
        page.findViewById(R.id.box_report_bug).performClick();
        Intent bug = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Uri.parse("mailto:support%40example.com"), bug.getData());
        assertEquals("گزارش خرابی برنامه", bug.getStringExtra(Intent.EXTRA_SUBJECT));
        // The phone row opens ACTION_DIAL with the number. It does not place the call.
        page.findViewById(R.id.box_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:02112345678"), dial.getData());

        // Its own start shows it in the calling screen's container, as the drawer does.
        MainActivity other = openMain(new Intent()).get();
        // FragmentAboutUs.start on a second main screen puts the page in that screen's container.
        FragmentAboutUs.start(other);
        waitFor(() -> other.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentAboutUs);
        assertEquals("Demo Shop", text(other.findViewById(R.id.container), R.id.tv_company_name));
    }

    @Test
    public void languageChoiceBringsMainBackInThatLanguage() {
        ActivityController<MainActivity> controller = openMain(new Intent());
        View news = drawerRow(controller.get(), R.id.drawer_item_posts);
        // Before the choice, the news item shows its name in the default language.
        assertEquals("اخبار", text(news, R.id.material_drawer_name));

        drawerRow(controller.get(), R.id.drawer_item_language).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.rb_english).performClick();
        chooser.findViewById(R.id.btn_agree).performClick();
        // Keeps the old activity so the wait can see the controller hand back a new one, and then
        // waits until no request is pending. After that the language is "en".
        MainActivity before = controller.get();
        waitFor(() -> controller.get() != before && noRequestPending());
        assertEquals("en", LocaleHelper.getLanguage(app));
        // drawerRow on the new activity opens that activity's own drawer.
        assertEquals("News", text(drawerRow(controller.get(), R.id.drawer_item_posts), R.id.material_drawer_name));
    }

    @Test
    public void shareAppOffersACopyOfTheInstalledPackage() {
        MainActivity main = openMain(new Intent()).get();
        drawerRow(main, R.id.drawer_item_share_app).performClick();
        Intent share = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream's path names a file the same size as the APK at sourceDir. Checking that it
        // is larger than 0 means two empty files cannot pass the size match.
        File copy = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(app.getApplicationInfo().sourceDir).length(), copy.length());
        assertTrue(copy.length() > 0);
    }

    @Test
    public void socialFooterOpensTelegramAndInstagram() {
        MainActivity main = openMain(new Intent()).get();
        // The drawer must be open for the footer buttons to be shown.
        main.findViewById(R.id.btn_drawer_toggle).performClick();
        View telegram = main.findViewById(R.id.btn_telegram);
        assertTrue(telegram.isShown());
        telegram.performClick();
        // Without the Telegram package installed, the tap only shows the fixed toast.
        assertTrue(toastShown("تلگرام نصب نیست"));

        // Once org.telegram.messenger is in the shadow package manager, the same tap opens the
        // channel link.
        PackageInfo telegramApp = new PackageInfo();
        telegramApp.packageName = "org.telegram.messenger";
        shadowOf(app.getPackageManager()).installPackage(telegramApp);
        telegram.performClick();
        assertEquals(Uri.parse("https://telegram.me/demoshop"), shadowOf(main).getNextStartedActivity().getData());

        // Instagram is not installed here, yet the intent is aimed at its package, with the "_u"
        // profile link.
        main.findViewById(R.id.btn_instagram).performClick();
        Intent instagram = shadowOf(main).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Uri.parse("http://instagram.com/_u/demoshop"), instagram.getData());
    }

    @Test
    public void customPageMenuOpensItsUrlInTheWebView() {
        MainActivity main = openMain(new Intent()).get();
        // The item with identifier 3 starts a screen whose "url" extra points at /page/terms on
        // the test server.
        drawerRow(main, 3).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/page/terms", page.getStringExtra("url"));
        WebViewActivity web = launch(WebViewActivity.class, page);
        assertEquals(server.getBaseUrl() + "/page/terms", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The back button finishes the web screen.
        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());

        // A page that reports a finished payment through the "cc" bridge returns OK.
        WebViewActivity paid = launch(WebViewActivity.class, page);
        // Fetches the object the WebView exposes to JavaScript under "cc". Calling its show with
        // an order-received URL that carries wc_status=success makes the screen finish with
        // RESULT_OK.
        Object bridge = shadowOf((WebView) paid.findViewById(R.id.webView)).getJavascriptInterface("cc");
        ((WebViewActivity.js) bridge).show(server.getBaseUrl() + "/checkout/order-received/1003/?key=k&wc_status=success");
        assertTrue(paid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }
}
