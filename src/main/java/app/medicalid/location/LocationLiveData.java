/*
 * Live data that publishes location estimates from the fused location provider while it has active
 * observers. On activation it publishes the last known location, then requests high-accuracy
 * updates. Each update starts the geocoding service when a geocoder is present, with
 * resultReceiver as the callback, and passes the raw location through dispatchIfMoved. Geocoded
 * results come back through the receiver and are posted here. setValue, which postValue also ends
 * in, drops values while inactive and, when maxUpdates is positive, counts location values and
 * stops updates once that count is reached.
 */
package app.medicalid.location;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.medicalid.geolocation.FetchAddressIntentService;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;

@SuppressWarnings("MissingPermission")
public class LocationLiveData extends MutableLiveData<LocationEstimate> {

    /**
     * True from onActive until onInactive or until the update limit is reached; setValue ignores
     * values while it is false.
     */
    public boolean active;

    /**
     * Counts the location-bearing values accepted by setValue while maxUpdates is positive.
     */
    public int updateCount;
    public final Context context;
    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    /**
     * Zero or negative means no limit, in the request and in setValue.
     */
    public int maxUpdates;

    /**
     * Handles each batch of updates; null entries in a batch are skipped.
     */
    public LocationCallback listener = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                if (location != null) {

                    // Without a geocoder backend no address is fetched, and only the raw location
                    // is dispatched.
                    if (Geocoder.isPresent()) {
                        final Intent intent = new Intent(context, FetchAddressIntentService.class);
                        intent.putExtra("app.medicalid.util.RECEIVER", resultReceiver);
                        intent.putExtra("app.medicalid.util.LOCATION_DATA_EXTRA", location);
                        context.startService(intent);
                    }

                    // Dispatched without waiting for the geocoder, so observers see the new
                    // position before its address arrives.
                    dispatchIfMoved(location);
                }
            }
        }
    };

    /**
     * The Handler binds to the looper of the thread running the constructor, so results are
     * delivered on that thread, and that thread must have a looper.
     */
    public final AddressResultReceiver resultReceiver = new AddressResultReceiver(new Handler()) {
        @Override
        protected LocationLiveData getLiveData() {
            return LocationLiveData.this;
        }
    };

    /**
     * interval is in milliseconds; duration, when positive, becomes the request's expiry, and
     * maxUpdates, when positive, caps the number of updates.
     */
    public LocationLiveData(Context context, int interval, int maxUpdates, long duration) {
        this.context = context;
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.maxUpdates = maxUpdates;

        final LocationRequest request = new LocationRequest();
        locationRequest = request;
        long intervalMillis = interval;
        request.setInterval(intervalMillis);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (maxUpdates > 0) {
            locationRequest.setNumUpdates(maxUpdates);
        }

        if (duration > 0L) {
            locationRequest.setExpirationDuration(duration);
        }

        setValue(new LocationEstimate(null, null));
    }

    @Override
    public void onActive() {
        active = true;
        final FusedLocationProviderClient client = locationClient;

        final OnSuccessListener<Location> onSuccess = location -> {
            if (location != null) {
                setValue(new LocationEstimate(null, location));
            }
        };
        // The last known location can be null, for example when no fix exists yet, and is then
        // skipped; the listener runs on the main thread, where setValue may be called.
        client.getLastLocation().addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccess);

        final FusedLocationProviderClient client1 = locationClient;
        final LocationRequest request = locationRequest;
        final LocationCallback listener1 = listener;
        // Updates are delivered on the calling thread's looper. A thread without one fails with
        // an exception.
        final Looper looper = Looper.myLooper();
        client1.requestLocationUpdates(request, listener1, looper);
    }

    @Override
    public void onInactive() {
        active = false;
        final LocationCallback listener1 = listener;
        if (listener1 != null) {
            locationClient.removeLocationUpdates(listener1);
        }
    }

    /**
     * Keeps the previous address when the new location is under 200 m from the previous location;
     * otherwise it publishes the location with no address, which the geocoding result can fill in
     * later. Only a previous estimate that has an address is compared. postValue lets this run
     * from any thread.
     */
    public final void dispatchIfMoved(Location location) {
        final LocationEstimate oldValue = getValue();

        boolean move = true;
        if (oldValue != null && oldValue.address != null) {
            final Location loc = oldValue.location;
            final double lat1 = loc.getLatitude(),
                    lng1 = loc.getLongitude(),
                    lat2 = location.getLatitude(),
                    lng2 = location.getLongitude();

            // haversine distance between the previous and the new position
            final double Re = 6371;
            // Example: points 0.001° of latitude apart give dLat ≈ 1.745e-5 rad, a ≈ 7.6e-11 and c
            // ≈ 1.745e-5, so meters ≈ 6371 × 1.745e-5 × 1000 ≈ 111, which keeps the address.
            final double dLat = Math.toRadians(lat2 - lat1);
            final double dLng = Math.toRadians(lng2 - lng1);
            final double a = Math.sin(dLat/2) * Math.sin(dLat/2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                    * Math.sin(dLng/2) * Math.sin(dLng/2);
            final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            // Re is in kilometres, so the product is scaled to metres.
            final double meters = (Re * c * 1000);

            // within 200 meters the known address is kept
            if (Math.sqrt(Math.pow(meters, 2)) < 200) {
                move = false;
            }
        }

        if (move) {
            postValue(new LocationEstimate(null, location));
        } else {
            // oldValue is non-null here, since move only becomes false inside the null check.
            postValue(new LocationEstimate(oldValue.address, location));
        }
    }

    @Override
    public void setValue(LocationEstimate value) {
        // Values that arrive through postValue also end here, so they too are dropped while
        // inactive.
        if (active) {
            // location values are counted and published; once the limit is reached updates stop
            if (value.location != null && maxUpdates > 0) {
                // With maxUpdates 3, the third location value brings the count to 3, deactivates
                // and removes updates, and is still published.
                updateCount++;
                if (updateCount >= maxUpdates) {
                    active = false;
                    final LocationCallback listener1 = listener;
                    if (listener1 != null) {
                        locationClient.removeLocationUpdates(listener1);
                    }
                }
                super.setValue(value);
            } else {
                // Values without a location, or any value when no limit is set, are published
                // without being counted.
                super.setValue(value);
            }
        }
    }

}
