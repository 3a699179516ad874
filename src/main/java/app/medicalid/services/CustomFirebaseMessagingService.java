/*
 * Handles incoming Firebase messages: builds and caches a string map from the message bundle on
 * first use, and when it has entries logs it and hands its body and url values to a DataNotifier
 * for display.
 */
package app.medicalid.services;

import android.support.v4.g.a_2;

import app.medicalid.util.DataNotifier;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Build the data payload map lazily from the message bundle.
        if (remoteMessage.b == null) {
            // Stored in the message's field, so a second call reuses the map; only String values
            // pass the filter, and other values are dropped whatever their key.
            remoteMessage.b = new a_2<>();

            for (String key : remoteMessage.a.keySet()) {
                Object value = remoteMessage.a.get(key);

                // Filter system provided stuff from the bundle.
                if (value instanceof String && !key.startsWith("google.")
                        && !key.startsWith("gcm.") && !key.equals("from")
                        && !key.equals("message_type") && !key.equals("collapse_key")) {
                    String stringValue = (String) value;
                    remoteMessage.b.put(key, stringValue);
                }
            }
        }

        Map<String, String> data = remoteMessage.b;
        // An empty map, such as a message with only system keys, shows nothing; a missing body or
        // url key reaches show as null.
        if (data.size() > 0) {
            b.a.a_2.b("Message data payload: %s", data);

            String message = data.get("firebase.notification.data.body");
            String url = data.get("firebase.notification.data.url");
            new DataNotifier(getApplicationContext()).show(message, url);
        }
    }
}
