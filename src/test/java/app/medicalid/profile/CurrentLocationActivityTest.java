/*
 * Checks that the current-location screen shows a simulated GPS fix: formatted coordinates,
 * altitude, a map marker and camera, and then the street address. A shadow geocoder, installed
 * through Config, answers every reverse lookup with the same two-line address. The address comes
 * from FetchAddressIntentService intents that the screen starts; the test runs each such intent by
 * hand and then idles the looper so the result reaches the address list.
 */
package app.medicalid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.avatar.CoordinateFormatter;
import androidx.lifecycle.ViewModelProvider;

import app.medicalid.geolocation.FetchAddressIntentService;
import app.medicalid.location.LocationLiveData;
import app.medicalid.location.LocationViewModel;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurrentLocationActivityTest.StreetGeocoder.class)
public class CurrentLocationActivityTest {

    /** A geocoder that finds one address on two lines for every place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Reports a geocoder as present, so the address lookup goes ahead.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "221B Baker Street");
            address.setAddressLine(1, "London NW1 6XE");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void showsCoordinatesAltitudeAndAddressOfTheDeviceLocation() {
        // Both location permissions are granted before setup, so the screen can receive location
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CurrentLocationActivity activity = Robolectric.buildActivity(CurrentLocationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The location classes work through the application context, which after a first test in
        // the same process can be an earlier application under Robolectric.
        LocationLiveData locationData = new ViewModelProvider(activity).get(LocationViewModel.class).locationData;
        // The simulated fix is pushed through this same context's location manager so that it
        // reaches the live data the screen observes.
        Application app = (Application) locationData.context;

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5237);
        fix.setLongitude(-0.1585);
        fix.setAltitude(35.5);
        // The fix is stamped with the current time on both clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // The expected coordinates come from the same formatter, so only their wiring to the view
        // is checked.
        assertEquals(CoordinateFormatter.formatLocation(fix), activity.coordinatesTextView.getText().toString());
        // The altitude 35.5 appears with two decimals; the address container stays hidden until
        // the lookup below returns.
        assertEquals("35.50 meters", activity.altitudeTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.altitudeContainer.getVisibility());
        assertEquals(View.GONE, activity.addressContainer.getVisibility());
        assertEquals("You are here", activity.marker.getTitle());
        assertEquals(51.5237, activity.marker.getPosition().latitude, 1e-9);
        assertEquals(18f, activity.map.getCameraPosition().zoom, 0f);
        assertTrue("the camera settled, so the marker shows its title", activity.marker.isInfoWindowShown());

        Intent lookup;
        // Robolectric records started services without running them; each address lookup intent is
        // handled here synchronously through onHandleIntent, and any other started service is
        // drained without being run.
        while ((lookup = shadowOf(app).getNextStartedService()) != null) {
            if (lookup.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
                Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().get().onHandleIntent(lookup);
            }
        }
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, activity.addressContainer.getVisibility());
        LinearLayout lines = activity.addressList;
        // One child TextView per address line, in line order.
        assertEquals(2, lines.getChildCount());
        assertEquals("221B Baker Street", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("London NW1 6XE", ((TextView) lines.getChildAt(1)).getText().toString());
    }
}
