/*
 * Handles instance ID token refreshes: it reads the current result with e() and calls c() on the
 * instance when that result is null or its b check against d.b() is true.
 */
package app.medicalid.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.z;

public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // Get updated InstanceID token.
        final z instanceIdResult = instanceId.e();
        String refreshedToken = null;

        boolean needsRefresh = instanceIdResult == null || instanceIdResult.b(instanceId.d.b());
        if (needsRefresh) {
            instanceId.c();
        }

        // Uses the result read before c() ran. When there was no result, refreshedToken stays null
        // in the call below.
        if (instanceIdResult != null) {
            refreshedToken = instanceIdResult.a;
        }
        b.a.a_2.b("Refreshed token: %s", refreshedToken);
    }
}
