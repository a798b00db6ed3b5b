package ir.welnetor.woocommerce.onesignal;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

/**
 * Hooks into OneSignal's incoming-notification processing without changing anything.
 */
public class NotificationExtenderBareBonesExample extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Returning false lets OneSignal go on and display the notification normally.
        return false;
    }
}
