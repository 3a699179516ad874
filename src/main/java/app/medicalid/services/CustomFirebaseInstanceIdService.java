/*
 * Handles the Firebase token-refresh callback: reads the instance's value through c(), calls b()
 * on the instance when that value is null or its b(m.c) check holds, then logs the value's a
 * field.
 */
package app.medicalid.services;

import b.a.a_2;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.d;
import com.google.firebase.iid.m;

public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        d instanceIdToken = firebaseInstanceId.c();

        // No token yet, or the current one is no longer valid.
        if (instanceIdToken == null || instanceIdToken.b(m.c)) {
            firebaseInstanceId.b();
        }

        // Uses the object read before b() ran, as it is never re-read; the null check gives null
        // instead of throwing.
        String refreshedToken = (instanceIdToken != null) ? instanceIdToken.a : null;
        a_2.b("Refreshed token: %s", refreshedToken);
    }
}
