/*
 * Feeds push messages to the app's Firebase messaging service and to the OneSignal receiver and
 * extender service. It then inspects what reached NotificationManager through Robolectric's
 * shadow. push() builds Firebase messages in the form FCM delivers them. Each message is checked
 * for its stored FireBaseMessage row, its local "pushNotification" broadcast, its picture and the
 * intent its tap would send. The helpers find a posted notification by title and unwrap the intent
 * saved in its content PendingIntent.
 */
package ir.welnetor.woocommerce;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ir.welnetor.woocommerce.firebase.FireBaseMessage;
import ir.welnetor.woocommerce.firebase.MyFirebaseMessagingService;
import ir.welnetor.woocommerce.onesignal.NotificationExtenderBareBonesExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages from Firebase and OneSignal end up as notifications.
 */
public class PushTest extends ShopTestBase {

    /**
     * The Robolectric application that the helpers and both tests use for system services,
     * broadcasts and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A message as FCM delivers it: the notification part in gcm.n.* keys, the data beside it. */
    private static RemoteMessage push(String title, String type, String idLink, String imageUrl) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", title + " body");
        b.putString("type", type);
        b.putString("id-link", idLink);
        // image_url is left out entirely when there is no image, so the Shirt and Mug pushes carry
        // no picture.
        if (imageUrl != null)
            b.putString("image_url", imageUrl);
        return new RemoteMessage(b);
    }

    private Notification shown(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first posted notification with this title, or fails the test with an
        // AssertionError naming that title.
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
                return n;
        throw new AssertionError("no notification " + title);
    }

    private Intent tap(String title) {
        // Reads the Intent held by the notification's content PendingIntent through its shadow,
        // without sending it.
        return shadowOf(shown(title).contentIntent).getSavedIntent();
    }

    @Test
    public void firebasePushesAreStoredBroadcastAndShown() {
        List<String> broadcast = new ArrayList<>();
        // Collects the "message" extra of each local pushNotification broadcast in the order they
        // arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        String image = server.getBaseUrl() + "/images/sale.png";
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Mug arrives while MainActivity is resumed. The other pushes arrive after it is paused
        // and stopped, which changes where their taps lead.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        service.onMessageReceived(push("Mug", "product", "102", null));
        main.pause().stop();
        service.onMessageReceived(push("Shirt", "product", "101", null));
        service.onMessageReceived(push("Books", "category", "3", image));
        service.onMessageReceived(push("Sale", "link", "https://example.com/sale?from=push&x=a b", image));
        // All four pushes are stored and broadcast in order, with the Sale body last. Only Books
        // and Sale carry an image URL, so Shirt's notification has no picture and Books's has one.
        waitFor(() -> broadcast.size() == 4);
        assertEquals(4, FireBaseMessage.count(FireBaseMessage.class));
        assertEquals(4, broadcast.size());
        assertEquals("Sale body", broadcast.get(3));
        assertEquals("Shirt body", shown("Shirt").extras.getString(Notification.EXTRA_TEXT));
        assertNull(shown("Shirt").extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(shown("Books").extras.get(Notification.EXTRA_PICTURE));

        // With the main screen stopped, a product tap goes through ActivitySplash with product_id
        // 101, the redirect flag set and no category extra. A category tap also goes through the
        // splash, with parent_category_id 3.
        Intent shirt = tap("Shirt");
        assertEquals(ActivitySplash.class.getName(), shirt.getComponent().getClassName());
        assertEquals(101, shirt.getLongExtra("product_id", -1));
        assertEquals(true, shirt.getBooleanExtra("redirect_to_show_activity", false));
        assertFalse(shirt.hasExtra("parent_category_id"));
        Intent books = tap("Books");
        assertEquals(ActivitySplash.class.getName(), books.getComponent().getClassName());
        assertEquals(3, books.getLongExtra("parent_category_id", -1));
        assertEquals(true, books.getBooleanExtra("redirect_to_subcategory_activity", false));
        Intent sale = tap("Sale");
        // A link push opens the URL itself with ACTION_VIEW, keeping its query string and space
        // unchanged.
        assertEquals(Intent.ACTION_VIEW, sale.getAction());
        assertEquals(Uri.parse("https://example.com/sale?from=push&x=a b"), sale.getData());
        // Mug was received while the main screen was in front, so its tap opens ActivityShow for
        // product 102 directly, without the splash.
        Intent mug = tap("Mug");
        assertEquals(ActivityShow.class.getName(), mug.getComponent().getClassName());
        assertEquals(102, mug.getLongExtra("product_id", -1));

        // Without a type, or with an id that is no number, the push is shown with no tap action.
        service.onMessageReceived(push("Notice", null, "102", null));
        service.onMessageReceived(push("Odd id", "product", "latest", null));
        assertNull(shown("Notice").contentIntent);
        assertNull(shown("Odd id").contentIntent);
    }

    @Test
    public void oneSignalPushGoesThroughTheExtenderAndIsShown() {
        // To OneSignal's receiver, as the app's manifest declares it for FCM messages.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("custom", "{\"i\":\"0b6d0a66-1111-4c1e-9d2a-6a0f7e0c0001\"}")
                .putExtra("title", "Weekend sale")
                .putExtra("alert", "Everything 20% off")
                .putExtra("pri", "10"), null);
        // Runs the main looper so the ordered broadcast is delivered and its receiver can start
        // the extender service.
        shadowOf(Looper.getMainLooper()).idle();

        Intent extender = shadowOf(app).getNextStartedService();
        assertEquals(NotificationExtenderBareBonesExample.class.getName(), extender.getComponent().getClassName());
        // The started service intent is passed on to NotificationExtenderBareBonesExample, which
        // posts the notification with the alert extra as its text.
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, extender).create().startCommand(0, 1);
        waitFor(() -> {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            return !shadowOf(nm).getAllNotifications().isEmpty();
        });
        assertEquals("Everything 20% off", shown("Weekend sale").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
