/*
 * Robolectric tests that drive the app from launch to its main screen against a local shop server
 * whose settings each test can change before starting an activity. startSplash launches the splash
 * and answers any permission request it makes. nextScreen then polls for the activity the splash
 * or main screen goes on to, skipping permission-request intents. The drawer helpers read the
 * drawer's FastAdapter to check item names and badges. firstWithId searches a view tree for a
 * given id, and optionally a given text, while the home dashboard's sections load one by one.
 * Preferences written by one step, such as the splash's stored settings or a cart count, are read
 * back by later assertions in the same test.
 */
package ir.welnetor.woocommerce;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ir.welnetor.woocommerce.callback.GetCustomListCallBack;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.models.AboutUsInfo;
import ir.welnetor.woocommerce.models.SplashInfo;
import ir.welnetor.woocommerce.models.ThemeInfo;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;
import ir.welnetor.woocommerce.responses.CustomListResponse;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, update prompt, the main screen with its drawer, the home dashboard and the
 * custom menus.
 */
public class MainScreenTest extends AppFlowTestBase {

    /**
     * The Robolectric application, refreshed before each test; it is used for preferences,
     * permissions and the connectivity shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the splash and, if it asked for permissions, answers for all of them with the
     * single outcome grant. The answer goes through onRequestPermissionsResult with request code 1
     * and a three-entry result array in which every entry equals grant.
     */
    private ActivitySplash startSplash(Intent intent, int grant) {
        ActivitySplash splash = launch(ActivitySplash.class, intent);
        // The splash asked for no permission, for example because they were already held, so there
        // is nothing to answer.
        if (shadowOf(splash).getLastRequestedPermission() == null)
            return splash;
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Granting on the shadow application before the callback makes later permission checks in
        // the activity agree with the result it is handed; on denial nothing is granted.
        if (grant == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(asked);
        splash.onRequestPermissionsResult(1, asked, new int[]{grant, grant, grant});
        return splash;
    }

    /** The next screen the activity starts, past the permission prompt. */
    private static Intent nextScreen(android.app.Activity activity) {
        // A one-element array lets the lambda store the intent it finds, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns from the queue, so permission
            // prompts are consumed and skipped. Polling continues until an intent with any other
            // action appears.
            if (intent != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()))
                next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    private static boolean drawerOpen(MainActivity main) {
        android.support.v4.widget.DrawerLayout layout = main.findViewById(R.id.material_drawer_layout);
        // Steps the drawer's settle animation forward, so repeated polls can see the drawer reach
        // its open or closed state.
        layout.computeScroll();
        return layout.isDrawerOpen(android.view.Gravity.START);
    }

    private static FastAdapter<IDrawerItem> drawerAdapter(MainActivity main) {
        // The drawer's recycler view is backed by a FastAdapter, so this unchecked cast gives the
        // tests access to its items and their positions.
        return (FastAdapter<IDrawerItem>) ((RecyclerView) main.findViewById(R.id.material_drawer_recycler_view)).getAdapter();
    }

    /**
     * Collects the names of Nameable items in adapter order and skips all other items. As a
     * result, list indices need not match adapter positions.
     */
    private static List<String> drawerNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        FastAdapter<IDrawerItem> adapter = drawerAdapter(main);
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i) instanceof Nameable)
                names.add(((Nameable) adapter.getItem(i)).getName().getText(main));
        return names;
    }

    /**
     * Depth-first, pre-order search that returns the first view with the id. A null text matches
     * on id alone; otherwise the match must also be a TextView showing exactly that text. For
     * example, (sections, tv_title, "Books") finds the Books section's title. The result is null
     * when nothing matches.
     */
    private static View firstWithId(View root, int id, String text) {
        // A matching id with a non-null text is cast to TextView, so only pass text for ids that
        // belong to TextViews.
        if (root.getId() == id && (text == null || ((TextView) root).getText().toString().equals(text)))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstWithId(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void splashStoresTheSettingsAndOpensMainWithItsExtras() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The product id 102 and the redirect flag ride on the launcher intent and must be handed
        // on unchanged to MainActivity.
        launcher.putExtra("product_id", 102L).putExtra("redirect_to_show_activity", true);
        ActivitySplash splash = startSplash(launcher, PackageManager.PERMISSION_GRANTED);

        Intent main = nextScreen(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(102L, main.getLongExtra("product_id", -1));
        // The shop description stays on the splash view after the splash has moved on, so it can
        // still be read.
        assertEquals("Demo Shop", text(splash.getWindow().getDecorView(), R.id.tv_description));
        // The splash must have stored the server's splash, about-us and theme settings in
        // preferences before it hands over to the main screen.
        assertEquals(1, SplashInfo.getPreferences(app).getApp_version());
        assertEquals("02112345678", AboutUsInfo.getPreferences(app).getPhone());
        assertEquals(7, ThemeInfo.getPreferences(app).getCustom_list_2().getPosition());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesWhenAPermissionIsDeniedOrThereIsNoConnection() {
        // Refusing the permission is enough to make the splash show an error toast and finish.
        ActivitySplash denied = startSplash(new Intent(Intent.ACTION_MAIN), PackageManager.PERMISSION_DENIED);
        assertTrue(toastShown(denied.getString(R.string.permissions_denied)));
        assertTrue(denied.isFinishing());

        // A null active network makes the app see no connection. Permissions are granted this
        // time, so connectivity is the only reason left for the splash to close.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivitySplash offline = startSplash(new Intent(Intent.ACTION_MAIN), PackageManager.PERMISSION_GRANTED);
        assertTrue(toastShown(offline.getString(R.string.connection_error)));
        assertTrue(offline.isFinishing());
        // Because the splash stopped before fetching settings, nothing was stored and
        // getPreferences returns null.
        assertEquals(null, SplashInfo.getPreferences(app));
    }

    @Test
    public void updatePromptDownloadsTheNewVersionAndHandsItToAViewer() {
        // The shop now reports app_version 2, above the 1 the default settings carry in the first
        // test, which makes the splash offer an update.
        server.settings().getAsJsonObject("splash").addProperty("app_version", 2);
        ActivitySplash splash = startSplash(new Intent(Intent.ACTION_MAIN), PackageManager.PERMISSION_GRANTED);
        // The dialog appears only after the settings arrive, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        Intent viewer = nextScreen(splash);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/vnd.android.package-archive", viewer.getType());
        // A non-empty file at the intent's data path shows the APK was downloaded before it was
        // handed to the viewer.
        assertTrue(new java.io.File(viewer.getData().getPath()).length() > 0);
    }

    @Test
    public void updatePromptExitOrAFailedDownloadGoesOnToTheApp() {
        server.settings().getAsJsonObject("splash").addProperty("app_version", 2);
        ActivitySplash exit = startSplash(new Intent(Intent.ACTION_MAIN), PackageManager.PERMISSION_GRANTED);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        // Declining the update still lets the app continue to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(exit).getComponent().getClassName());

        // Points the update link at a path the server does not serve, so the download fails. The
        // app must then show an error toast and still open the main screen.
        server.settings().getAsJsonObject("splash").addProperty("link_update", server.getBaseUrl() + "/missing/app.apk");
        // Clears the first splash's dialog, so the wait that follows can only be satisfied by the
        // second splash's dialog.
        ShadowDialog.reset();
        ActivitySplash failed = startSplash(new Intent(Intent.ACTION_MAIN), PackageManager.PERMISSION_GRANTED);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(failed).getComponent().getClassName());
        assertTrue(toastShown(failed.getString(R.string.error_try_again)));
    }

    // A shop without splash settings offers no update; the database error box's retry starts the splash again.
    @Test
    public void splashWithoutItsSettingsOpensMainAndItsErrorRetryStartsAgain() {
        // Removing the whole splash object from the settings leaves the app no version to compare
        // against.
        server.settings().remove("splash");
        ActivitySplash plain = startSplash(new Intent(Intent.ACTION_MAIN), PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), nextScreen(plain).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);

        // Simulates the database update service failing. Idling the main looper delivers the local
        // broadcast before the error box is checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constant.DATABASE_UPDATE_SERVICE_ERROR));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plain.findViewById(R.id.box_database_download_error).isShown());
        plain.findViewById(R.id.btn_try_).performClick();
        assertFalse(plain.findViewById(R.id.box_database_download_error).isShown());
        // Waits for the restarted flow's requests to finish before looking for its next screen;
        // the first MainActivity intent was already consumed above.
        waitFor(ShopTestBase::noRequestPending);
        assertEquals(MainActivity.class.getName(), nextScreen(plain).getComponent().getClassName());
    }

    @Test
    public void drawerHoldsEveryItemAndTheLoginHeaderWhileLoggedOut() {
        // A stored cart count of 3 is what the logged-out drawer badge shows.
        new MySharedPreferences(app).saveIntToPreferences("cart_count", 3);
        MainActivity main = openMain(new Intent()).get();

        List<String> names = drawerNames(main);
        assertEquals(main.getString(R.string.drawer_item_home), names.get(0));
        assertTrue(names.contains(main.getString(R.string.drawer_item_language)));
        assertTrue(names.contains(main.getString(R.string.drawer_item_share_app)));
        assertFalse(names.contains(main.getString(R.string.drawer_item_logout)));
        // Matched as literal text rather than a string resource, because this item's name comes
        // from the shop and not from the app's strings.
        assertTrue(names.contains("Terms of sale"));

        // The cart item is found by its identifier, not its index, so extra or custom items ahead
        // of it do not change the lookup.
        IDrawerItem cart = drawerAdapter(main).getItem(drawerAdapter(main).getPosition(R.id.drawer_item_shopping_card));
        assertEquals("3", ((PrimaryDrawerItem) cart).getBadge().getText());

        // The header is outside the drawer's recycler view, so the search starts from the root
        // view.
        View header = main.findViewById(R.id.material_drawer_recycler_view).getRootView().findViewById(R.id.title);
        assertEquals(main.getString(R.string.login_register), ((TextView) header).getText().toString());

        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(102, 2);
        MainActivity loggedIn = launch(MainActivity.class, new Intent());
        // After logging in and putting 2 of product 102 in the cart, a new main screen shows "2"
        // rather than the stored 3.
        waitFor(() -> "2".equals(((PrimaryDrawerItem) drawerAdapter(loggedIn).getItem(drawerAdapter(loggedIn).getPosition(R.id.drawer_item_shopping_card))).getBadge().getText()));
    }

    @Test
    public void fixedDrawerItemsOpenTheirScreens() {
        MainActivity main = openMain(new Intent()).get();
        // Categories replaces the container fragment and sets the toolbar title, while favourites
        // starts a separate activity.
        drawerItemView(main, R.id.drawer_item_categories).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCategories);
        assertEquals(main.getString(R.string.drawer_item_categories), text(main.getWindow().getDecorView(), R.id.tv_title));

        drawerItemView(main, R.id.drawer_item_fav).performClick();
        assertEquals(ActivityFav.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redirectExtrasOpenTheProductOrTheCategory() {
        // With a product id and the redirect flag, the main screen goes straight on to
        // ActivityShow and passes the same id along.
        MainActivity product = openMain(new Intent().putExtra("product_id", 102L).putExtra("redirect_to_show_activity", true)).get();
        Intent show = shadowOf(product).getNextStartedActivity();
        assertEquals(ActivityShow.class.getName(), show.getComponent().getClassName());
        assertEquals(102L, show.getLongExtra("product_id", -1));

        // The category redirect works the same way and hands parent_category_id 2 to
        // ActivitySubCategories.
        MainActivity category = launch(MainActivity.class, new Intent().putExtra("parent_category_id", 2L).putExtra("redirect_to_subcategory_activity", true));
        Intent sub = shadowOf(category).getNextStartedActivity();
        assertEquals(ActivitySubCategories.class.getName(), sub.getComponent().getClassName());
        assertEquals(2L, sub.getLongExtra("parent_category_id", -1));
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenExitsOnASecondPress() {
        MainActivity main = openMain(new Intent()).get();
        drawerItemView(main, R.id.drawer_item_best_selling).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentBestSellingList);
        main.findViewById(R.id.btn_drawer_toggle).performClick();
        waitFor(() -> drawerOpen(main));

        // Sequence under test: the first back only closes the drawer and keeps
        // FragmentBestSellingList, the second returns to FragmentHome, the third only warns with a
        // toast, and the fourth finishes the activity.
        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentBestSellingList);
        // Closing the drawer is animated, so the test polls rather than asserting right away.
        waitFor(() -> !drawerOpen(main));
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
        main.onBackPressed();
        assertTrue(toastShown(main.getString(R.string.please_press_again_back_to_exit)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsEachSectionFromTheShopAndItsCardsAndMoreButtonsOpenTheirLists() {
        MainActivity main = openMain(new Intent()).get();
        ViewGroup sections = main.findViewById(R.id.box_container);
        // The condition waits until all 7 sections exist and the asynchronous best-selling list
        // and custom lists have filled in, shown by the "Books" and the e-book titles.
        waitFor(() -> sections.getChildCount() == 7 && main.findViewById(R.id.recycler_view_best_selling).isShown()
                && firstWithId(sections, R.id.tv_title, "Books") != null && firstWithId(sections, R.id.tv_title, "Java Programming (e-book)") != null);
        assertEquals(R.id.box_amazing, sections.getChildAt(0).getId());
        assertEquals(R.id.box_banners, sections.getChildAt(1).getId());
        assertEquals(R.id.box_best_selling, sections.getChildAt(2).getId());
        // Index 3 is not asserted, so only the shown section order is fixed here. Index 5 is the
        // Electronics custom list and index 6 is Books.
        assertEquals(R.id.box_last, sections.getChildAt(4).getId());
        assertEquals("Electronics", text(sections.getChildAt(5), R.id.tv_title));
        assertTrue(main.findViewById(R.id.slider).isShown());

        View card = firstWithId(main.findViewById(R.id.recycler_view_best_selling), R.id.tv_title, null);
        ((View) card.getParent()).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        // Drains queued intents until ActivityShow's intent, or one without a component, comes up.
        while (show.getComponent() != null && !show.getComponent().getClassName().equals(ActivityShow.class.getName()))
            show = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityShow.class.getName(), show.getComponent().getClassName());

        // Books' "more" button opens its category, with id 3, in ActivitySubCategories.
        sections.getChildAt(6).findViewById(R.id.btnMoreCustomList).performClick();
        Intent books = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySubCategories.class.getName(), books.getComponent().getClassName());
        assertEquals(3L, books.getLongExtra("parent_category_id", -1));

        main.findViewById(R.id.btnMoreBestSelling).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentBestSellingList);
    }

    @Test
    public void homeSectionsOfferARetryWhenTheShopIsUnreachable() throws Exception {
        // Stored settings let MainActivity start without the splash. The port is kept so the
        // restarted server answers at the same address the app already uses.
        storeSettings();
        int port = server.getPort();
        // With the server stopped, every section's request fails, so each one must show its own
        // error box.
        server.stop();
        MainActivity main = launch(MainActivity.class, new Intent());
        ViewGroup sections = main.findViewById(R.id.box_container);
        waitFor(() -> main.findViewById(R.id.container_image_slider).findViewById(R.id.box_error).isShown());
        for (int section : new int[]{R.id.box_amazing, R.id.box_best_selling, R.id.box_most_visited, R.id.box_last})
            waitFor(() -> main.findViewById(section).findViewById(R.id.box_error).isShown());
        waitFor(() -> sections.getChildAt(5).findViewById(R.id.box_error).isShown());

        // Restarted on the same port, the server lets each retry reach it without any change to
        // the app's settings.
        server = ShopServer.start(port);
        main.findViewById(R.id.container_image_slider).findViewById(R.id.btn_try_again).performClick();
        waitFor(() -> main.findViewById(R.id.slider).isShown());
        // A custom list tried again comes back in its own place, without its error box.
        sections.getChildAt(5).findViewById(R.id.btn_try_again).performClick();
        waitFor(() -> "Electronics".equals(text(sections.getChildAt(5), R.id.tv_title)));
        // The count is still 7, so the retry replaced the custom list in place instead of adding a
        // new section.
        assertEquals(7, sections.getChildCount());
        assertFalse(sections.getChildAt(5).findViewById(R.id.box_error).isShown());
    }

    // A custom list asked for by its id holds that category's products (Books: 112 to 115).
    @Test
    public void customListByIdHoldsItsCategorysProducts() {
        // A one-element holder lets the anonymous callback hand its response back to the test.
        CustomListResponse[] got = new CustomListResponse[1];
        RequestHandler.getCustomList(app, 3, new GetCustomListCallBack() {
            @Override
            public void onGetCustomListSuccessAction(CustomListResponse success) {
                got[0] = success;
            }

            @Override
            public void onGetCustomListErrorAction(String errorMessage) {
                // A failure callback fails the test with the server's message rather than leaving
                // waitFor to time out.
                throw new AssertionError(errorMessage);
            }
        });
        waitFor(() -> got[0] != null);
        List<Long> ids = new ArrayList<>();
        // The response's products field is read by reflection.
        for (Product product : ReflectionHelpers.<Product[]>getField(got[0], "products"))
            ids.add(product.getId());
        // Sorting makes the check independent of the order in which the server returns products.
        Collections.sort(ids);
        assertEquals(Arrays.asList(112L, 113L, 114L, 115L), ids);
    }

    @Test
    public void customMenusOpenTheirLinkCategoryProductOrPage() {
        MainActivity main = openMain(new Intent()).get();
        // Custom menu items are looked up by identifiers 0, 1 and 2. A link opens an ACTION_VIEW
        // for its URL, a category passes parent_category_id 1, and a product passes product_id
        // 101.
        drawerItemView(main, 0).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com", link.getDataString());

        drawerItemView(main, 1).performClick();
        assertEquals(1L, shadowOf(main).getNextStartedActivity().getLongExtra("parent_category_id", -1));
        drawerItemView(main, 2).performClick();
        assertEquals(101L, shadowOf(main).getNextStartedActivity().getLongExtra("product_id", -1));
    }
}
