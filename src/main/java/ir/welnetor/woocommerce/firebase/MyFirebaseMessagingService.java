/*
 * Receives Firebase Cloud Messaging pushes, logs their metadata and turns the data payload into a
 * FireBaseMessage. When a notification part is present, its title and body replace those from the
 * data. A parsed message is saved as a SugarRecord row and announced to in-process listeners
 * through a local broadcast. It is then shown as a system notification whose tap intent comes from
 * FireBaseMessage.getIntent. A push with an empty data map is only logged, and is neither saved
 * nor shown.
 */
package ir.welnetor.woocommerce.firebase;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Replaced by a new NotificationUtils each time a notification is shown, so it only refers to
     * the latest one.
     */
    private NotificationUtils notificationUtils;

    /**
     * Runs once per incoming push. Only the data map decides whether anything is saved or shown;
     * the notification part only supplies the title and body.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        FireBaseMessage receivedMessage = null;
        if (remoteMessage != null) {
            Log.e(TAG, "RemoteMessage -> From: " + remoteMessage.getFrom());
            Log.e(TAG, "RemoteMessage -> Ttl: " + remoteMessage.getTtl());
            Log.e(TAG, "RemoteMessage -> MessageId: " + remoteMessage.getMessageId());
            Log.e(TAG, "RemoteMessage -> MessageType: " + remoteMessage.getMessageType());
            Log.e(TAG, "RemoteMessage -> SentTime: " + remoteMessage.getSentTime());
            Log.e(TAG, "RemoteMessage -> To: " + remoteMessage.getTo());
            Log.e(TAG, "RemoteMessage -> CollapseKey: " + remoteMessage.getCollapseKey());

            if (remoteMessage.getNotification()!=null){
                Log.e(TAG, "Notification -> Body: " + remoteMessage.getNotification().getBody());
                Log.e(TAG, "Notification -> Title: " + remoteMessage.getNotification().getTitle());
                Log.e(TAG, "Notification -> ClickAction: " + remoteMessage.getNotification().getClickAction());
                Log.e(TAG, "Notification -> Color: " + remoteMessage.getNotification().getColor());
                Log.e(TAG, "Notification -> Icon: " + remoteMessage.getNotification().getIcon());
                Log.e(TAG, "Notification -> Sound: " + remoteMessage.getNotification().getSound());
                Log.e(TAG, "Notification -> BodyLocalizationKey: " + remoteMessage.getNotification().getBodyLocalizationKey());
                Log.e(TAG, "Notification -> TitleLocalizationKey: " + remoteMessage.getNotification().getTitleLocalizationKey());
                Log.e(TAG, "Notification -> BodyLocalizationArgs: " + remoteMessage.getNotification().getBodyLocalizationArgs());
                Log.e(TAG, "Notification -> TitleLocalizationArgs: " + remoteMessage.getNotification().getTitleLocalizationArgs());
                Log.e(TAG, "Notification -> Tag: " + remoteMessage.getNotification().getTag());
            }else {
                Log.e(TAG, "onMessageReceived: remoteMessage.getNotification() is null");

            }

            // An empty map is treated like a missing one and leaves receivedMessage null.
            if (remoteMessage.getData()!=null && remoteMessage.getData().size()>0){
                try {
                    // The data map is read as a JSON tree. Keys must match FireBaseMessage's
                    // SerializedName values.
                    receivedMessage = new Gson().fromJson(new Gson().toJsonTree(remoteMessage.getData()), FireBaseMessage.class);
                    // A push without a notification part keeps the title and message of its data.
                    if (remoteMessage.getNotification() != null) {
                        // The notification body and title overwrite any message and title keys
                        // sent in the data.
                        receivedMessage.setMessage(remoteMessage.getNotification().getBody());
                        receivedMessage.setTitle(remoteMessage.getNotification().getTitle());
                    }

                    if (receivedMessage!=null){
                        Log.e(TAG, "Data -> title: " + receivedMessage.getTitle());
                        Log.e(TAG, "Data -> message: " + receivedMessage.getMessage());
                        Log.e(TAG, "Data -> imageUrl: " + receivedMessage.getImageUrl());
                        Log.e(TAG, "Data -> id_link: " + receivedMessage.getId_link());
                        Log.e(TAG, "Data -> type: " + receivedMessage.getType());
                    } else {
                        Log.e(TAG, "onMessageReceived: fireBaseMessage is null");
                    }
                } catch (Exception e){
                    // A failure is only logged. If it happens after fromJson returned,
                    // receivedMessage stays set and is still saved and shown below.
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }else {
                Log.e(TAG, "onMessageReceived: remoteMessage.getData() is null");
            }

            // The row is saved before any notification work, so it exists even if building or
            // showing the notification throws.
            if (receivedMessage!=null){
                receivedMessage.save();
                handleDataMessage(receivedMessage);
            }

        }
    }

    /**
     * Sends the local broadcast first, then builds the tap intent and posts the notification.
     */
    private void handleDataMessage(FireBaseMessage message) {
        Log.d(TAG, "handleDataMessage: start");

        // LocalBroadcastManager delivers the "pushNotification" action only to receivers
        // registered in this app's process, and the only extra is the message text.
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);



        // May be null when the type is not category, product or link. A push without a type, or
        // with an id that is no number, is shown without a tap action.
        Intent resultIntent = null;
        try {
            // getIntent throws on such input; catching here keeps the notification from being
            // dropped.
            resultIntent = message.getIntent(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        // The timestamp argument is a fixed literal string, not the time the push was sent.
        showNotificationMessage(getApplicationContext(),
                                message.getTitle(),
                                message.getMessage(),
                                "2017-02-21 22:11:02",
                                resultIntent,
                                message.getImageUrl());
    }

    /**
     * Creates a fresh NotificationUtils for the given context, keeps it in the field, then
     * delegates to it.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
