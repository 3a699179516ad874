package app.medicalid.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;

/**
 * A collection of telephony utilities.
 */
public final class Telephony {

    private Telephony() {}

    /**
     * Returns an intent that opens the dialer with the given phone number.
     *
     * @param phoneNumber the phone number to dial
     * @return the intent
     */
    public static Intent dialIntent(String phoneNumber) {
        // ACTION_DIAL only fills in the dialer and does not place the call.
        return buildIntent(phoneNumber, Intent.ACTION_DIAL);
    }

    /**
     * Returns an intent for {@code action} and {@code phoneNumber}.
     */
    public static Intent buildIntent(String phoneNumber, String action) {
        // The number goes into the tel: URI exactly as given.
        Intent intent = new Intent(action, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Starts a phone call process.
     *
     * <p>Does not ask the user to confirm the action.</p>
     *
     * @param applicationContext a context to place a call in
     * @param phoneNumber the phone number to dial
     */
    public static void call(Context applicationContext, String phoneNumber) {
        // ACTION_CALL places the call at once. Any failure to start it is logged and not rethrown,
        // so callers get no signal.
        Intent intent = buildIntent(phoneNumber, Intent.ACTION_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            applicationContext.startActivity(intent);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
    }

    /** Returns {@code true} if the line is not busy. */
    public static boolean isCallIdle(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // IDLE means no call is ringing or in progress.
        return telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    /** Returns {@code true} if the device has both telephony and location features. */
    public static boolean hasTelephonyAndLocation(Context context) {
        PackageManager pm = context.getPackageManager();
        // Both features must be present; either one alone returns false.
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    /** Returns {@code true} if the device has the telephony feature. */
    public static boolean hasTelephony(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
