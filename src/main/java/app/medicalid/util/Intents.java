/*
 * Builds intents that edit a profile or search for nearby hospitals in a maps app, and opens the
 * battery-optimization settings screen for a result. The battery request accepts a platform
 * Fragment or an Activity and uses request code 8889, which the caller's result handler must
 * match.
 */
package app.medicalid.util;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.medicalid.db.SharedPreferencesHelper;
import app.medicalid.profile.EditProfileActivity;

import com.crashlytics.android.a_2;

/**
 * Collection of utility methods for creating {@link Intent}s.
 */
public class Intents {

    public static Intent editProfileIntent(Context context, long profileId) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("profileId", profileId);
        return intent;
    }

    public static Intent mapIntent(SharedPreferencesHelper sharedPreferencesHelper) {
        // URL-encodes the stored hospitals query into a geo URI centred on 0,0 with zoom 14;
        // "hospital near me" becomes geo:0,0?q=hospital%20near%20me&z=14.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "geo:0,0?q=" + Uri.encode(
                        sharedPreferencesHelper.getNearbyHospitalsQuery()
                )
                        + "&z=14"
        ));
        // The explicit class name sends this intent only to that maps activity; starting it throws
        // ActivityNotFoundException when that activity is not installed.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        return intent;
    }

    /**
     * Accepts Object so that a platform Fragment or an Activity can be passed; any other type
     * fails the Activity cast with ClassCastException.
     */
    public static void requestBatteryOptimizationExemption(Object activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if(activity instanceof Fragment) {
            ((Fragment) activity).startActivityForResult(intent, 8889);
        } else {
            final android.app.Activity hostActivity = (android.app.Activity) activity;

            // Fall back to the battery usage screen when the settings screen is missing
            try {
                // If the settings screen is missing, the battery usage summary screen is tried
                // next, with the same request code.
                hostActivity.startActivityForResult(intent, 8889);
            } catch (ActivityNotFoundException e) {
                try {
                    hostActivity.startActivityForResult(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), 8889);
                } catch (ActivityNotFoundException ee) {
                    // When neither screen exists, a message is passed to a_2.a and nothing is
                    // started.
                    a_2.a("No actions available for ignoring battery optimizations");
                }
            }
        }
    }
}
