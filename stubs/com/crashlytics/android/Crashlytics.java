// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics 2.x, not served by the registry):
// the static calls the app makes, handed on to Firebase Crashlytics, which the registry serves.
package com.crashlytics.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class Crashlytics {

    private Crashlytics() {}

    /** Records a non-fatal exception; dropped while no default FirebaseApp is initialised. */
    public static void logException(Throwable throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (IllegalStateException notInitialized) {
            // no Firebase app: nothing to report to
        }
    }

    /** Adds a line to the next crash report; dropped while no default FirebaseApp is initialised. */
    public static void log(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (IllegalStateException notInitialized) {
            // no Firebase app: nothing to report to
        }
    }
}
