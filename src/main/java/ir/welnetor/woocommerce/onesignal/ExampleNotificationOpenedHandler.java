package ir.welnetor.woocommerce.onesignal;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Receives OneSignal notification-open callbacks and takes no action on them.
 */
class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

    }
}
