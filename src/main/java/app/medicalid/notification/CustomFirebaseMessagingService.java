package app.medicalid.notification;

import android.os.Bundle;

import androidx.b.a_2;

import app.medicalid.util.FirebaseNotificationHandler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /*
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Build the data payload from the message bundle if not done yet.
        if (remoteMessage.b == null) {
            Bundle data = remoteMessage.a;
            a_2<String, String> arrayMap = new a_2<>();

            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value instanceof String) {
                    String strValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                            !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        arrayMap.put(key, strValue);
                    }
                }
            }
            remoteMessage.b = arrayMap;
        }
        Map<String, String> dataMap = remoteMessage.b;
        if (dataMap.size() > 0) {
            b.a.a_2.b("Message data payload: %s", dataMap);

            new FirebaseNotificationHandler(getApplicationContext()).storeNotification(
                    dataMap.get("firebase.notification.data.body"),
                    dataMap.get("firebase.notification.data.url")
            );
        }
    }
}
