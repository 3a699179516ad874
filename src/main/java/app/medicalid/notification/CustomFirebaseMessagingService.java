/*
 * Receives Firebase Cloud Messaging messages. For a message with a data payload, it logs the
 * payload and passes its body and URL entries to FirebaseNotificationHandler.storeNotification.
 */
package app.medicalid.notification;


import app.medicalid.util.FirebaseNotificationHandler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import timber.log.Timber;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /*
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> dataMap = remoteMessage.getData();
        // Messages without data entries are ignored. A missing body or URL key reaches
        // storeNotification as null, since Map.get returns null for absent keys.
        if (dataMap.size() > 0) {
            Timber.d("Message data payload: %s", dataMap);

            new FirebaseNotificationHandler(getApplicationContext()).storeNotification(
                    dataMap.get("firebase.notification.data.body"),
                    dataMap.get("firebase.notification.data.url")
            );
        }
    }
}
