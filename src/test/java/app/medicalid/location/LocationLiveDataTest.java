/*
 * Tests LocationLiveData against OneAddressGeocoder, a shadow geocoder that answers every lookup
 * with one fixed address. The test grants the location permissions, observes the live data,
 * simulates GPS fixes through the shadow LocationManager and runs the started
 * FetchAddressIntentService lookups by hand with runAddressLookups. It then counts the
 * LocationEstimate values published, each fix and each finished lookup adding one, until the
 * updates stop at the limit.
 */
package app.medicalid.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.medicalid.geolocation.FetchAddressIntentService;

/**
 * The Config installs OneAddressGeocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationLiveDataTest.OneAddressGeocoder.class)
public class LocationLiveDataTest {

    /** A geocoder that knows one address for every place (Robolectric's answers only to its own instance). */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "221B Baker Street, London");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Builds a GPS fix stamped with both the current wall-clock time and the elapsed-realtime
     * clock.
     */
    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Takes the services started so far and returns those of the given class. */
    public static List<Intent> started(Application app, Class<?> service) {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) intents.add(intent);
        }
        return intents;
    }

    /** Runs the address lookups that were started. */
    public static void runAddressLookups(Application app) {
        for (Intent intent : started(app, FetchAddressIntentService.class)) {
            // onHandleIntent is called directly on the test thread, so each lookup finishes before
            // the loop continues; idling the main looper afterwards delivers the results it
            // posted.
            Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void publishesEachFixWithItsAddressUntilTheLimitIsReached() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);

        LocationLiveData liveData = new LocationLiveData(app, 5000, 4, 60000);
        List<LocationEstimate> published = new ArrayList<>();
        liveData.observeForever(published::add);
        ShadowLooper.idleMainLooper();
        // Observing alone publishes nothing; the first estimate needs a fix.
        assertTrue(published.isEmpty());

        // the first fix is published at once, and its address follows with it
        shadowOf(locationManager).simulateLocation(fix(51.5237, -0.1585));
        ShadowLooper.idleMainLooper();
        assertEquals(1, published.size());
        // The first estimate arrives before its address lookup has run, so its address is still
        // null.
        assertNull(published.get(0).address);
        assertEquals(51.5237, published.get(0).location.getLatitude(), 1e-9);
        runAddressLookups(app);
        assertEquals(2, published.size());
        assertEquals("221B Baker Street, London", published.get(1).address.getAddressLine(0));

        // a second fix nearby keeps the known address; its own lookup is the fourth and last update
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The clock was moved five seconds on before this fix, which lies about 0.0001 degrees
        // from the first, roughly 13 metres at this latitude.
        shadowOf(locationManager).simulateLocation(fix(51.5238, -0.1586));
        ShadowLooper.idleMainLooper();
        assertEquals(3, published.size());
        // This third estimate already carries an address before its own lookup runs, the one known
        // from the first fix.
        assertNotNull(published.get(2).address);
        runAddressLookups(app);
        assertEquals(4, published.size());
        // Four publications, two fixes each followed by its lookup, bring updateCount to
        // maxUpdates.
        assertEquals(liveData.maxUpdates, liveData.updateCount);
        assertNotNull(published.get(3).address);

        // at the limit the updates stop
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // A distant fix after the limit reaches no listener, so the count stays at four.
        shadowOf(locationManager).simulateLocation(fix(48.8584, 2.2945));
        ShadowLooper.idleMainLooper();
        assertEquals(4, published.size());
    }
}
