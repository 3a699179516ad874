package app.medicalid.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Request codes are fixed per request: 1 for SMS plus location, 2 for call, 3 for location.
 * Contacts uses the caller's code. Result handlers must match on these values.
 */
public class Permissions {


    /**
     * <p>Request permission to access location.</p>
     *
     * <p>Calls {@link ActivityCompat#requestPermissions(Activity, String[], int)} with
     * {@link Manifest.permission#ACCESS_FINE_LOCATION} and {@link Manifest.permission#ACCESS_COARSE_LOCATION}
     * permissions.</p>
     *
     * @param activity The activity requesting the permission to access location.
     */
    public static void requestLocationPermissions(Activity activity) {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // Code 3 identifies this request in the result callback. It must stay distinct from 1 and
        // 2.
        ActivityCompat.requestPermissions(activity, permissions, 3);
    }

    /**
     * <p>Request permission to read the contact list.</p>
     *
     * <p>Calls {@link ActivityCompat#requestPermissions(Activity, String[], int)} with
     * {@link Manifest.permission#READ_CONTACTS} permission.</p>
     *
     * @param activity The activity requesting the permission to read the contact list.
     * @param requestCode The request code passed back to the result callback.
     */
    public static void requestContactsPermission(Activity activity, int requestCode) {
        String[] permissions = {
                Manifest.permission.READ_CONTACTS
        };
        // The caller picks the code. It should avoid 1, 2 and 3 so results stay distinguishable.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Returns {@code true} if the location permissions have been granted. */
    public static boolean hasLocationPermission(Context context) {
        // Fine and coarse must both be granted; either one alone returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * <p>Request permission to place phone calls.</p>
     *
     * <p>Calls {@link ActivityCompat#requestPermissions(Activity, String[], int)} with
     * {@link Manifest.permission#CALL_PHONE} permission.</p>
     *
     * @param activity The activity requesting the permission to place phone calls.
     */
    public static void requestCallPermission(Activity activity) {
        String[] permissions = {
                Manifest.permission.CALL_PHONE
        };

        // Code 2 identifies the call request in the result callback.
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }

    /** Returns {@code true} if the call permission has been granted. */
    public static boolean hasCallPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * <p>Request SMS and location permissions.</p>
     *
     * <p>Calls {@link ActivityCompat#requestPermissions(Activity, String[], int)} with
     * {@link Manifest.permission#SEND_SMS}, {@link Manifest.permission#ACCESS_FINE_LOCATION}
     * and {@link Manifest.permission#ACCESS_COARSE_LOCATION} permissions.</p>
     *
     * @param activity The activity requesting the permissions.
     */
    public static void requestSmsAndLocationPermissions(Activity activity) {
        String[] permissions = {
                Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // All three permissions are asked for together under code 1. hasSmsPermission checks only
        // SEND_SMS, and location is checked separately.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** Returns {@code true} if the SMS permission has been granted. */
    public static boolean hasSmsPermission(Context context) {
        int smsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        return smsPermission == PackageManager.PERMISSION_GRANTED;
    }

    /** Returns {@code true} if the contacts permission has been granted. */
    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
