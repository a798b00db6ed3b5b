package ir.welnetor.woocommerce;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;

import com.tsums.androidcookiejar.PersistentCookieStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import ir.welnetor.woocommerce.callback.GetAppPreferencesCallBack;
import ir.welnetor.woocommerce.models.PreferencesInfo;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in shop server, started for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        Constant.BASE_URL = server.getApiUrl();
        PersistentCookieStore.getInstance(RuntimeEnvironment.getApplication()).removeAll();
    }

    @After
    public void stopServer() {
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /**
     * Lets the main looper and its clock run, while the server answers, until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call())
                    return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Points the app at a shop that takes its requests and never answers, as over a very slow network; close it to stop. */
    protected static ServerSocket silentShop() throws IOException {
        ServerSocket silent = new ServerSocket(0);
        Constant.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/api?route=";
        return silent;
    }

    /** Every answer the app asked for has arrived. */
    protected static boolean noRequestPending() {
        int[] pending = {0};
        AppController.getInstance().getRequestQueue().cancelAll(request -> pending[0]++ < 0);
        return pending[0] == 0;
    }

    /** Opens the screen that {@code from} started last, as its caller when it was started for a result. */
    protected static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, started.intent);
        if (started.requestCode >= 0)
            shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        return controller.setup().get();
    }

    /** MainActivity as the splash opens it, the shop's settings stored, once its first answers have arrived. */
    protected static ActivityController<MainActivity> openMain(Intent intent) {
        storeSettings();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(ShopTestBase::noRequestPending);
        return controller;
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the shop's settings as the splash does. */
    protected static void storeSettings() {
        boolean[] stored = {false};
        RequestHandler.getAppPreferences(app(), new GetAppPreferencesCallBack() {
            @Override
            public void onResponseAction(PreferencesInfo preferencesInfo) {
                preferencesInfo.save(app());
                stored[0] = true;
            }

            @Override
            public void onErrorAction(String cause) {
            }
        });
        waitFor(() -> stored[0]);
    }

    /** The drawer's row of the item with this identifier, once its list has scrolled to it. */
    protected static View drawerItemView(MainActivity main, long identifier) {
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        int position = ((FastAdapter<?>) list.getAdapter()).getPosition(identifier);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean toastShown(String text) {
        return ShadowToast.showedToast(text);
    }
}
