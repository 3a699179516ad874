// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location).
// The real client needs the Google Play services app; this one hands on to
// android.location.LocationManager (the enabled providers but "passive"), so a location given to the
// device reaches the caller. Tasks are the real com.google.android.gms.tasks ones.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("MissingPermission")
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, Registration> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers() {
        final List<String> providers = new ArrayList<>(locationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    /** The most recent last known location of the enabled providers, or null. */
    public Task<Location> getLastLocation() {
        Location best = null;
        try {
            for (String provider : providers()) {
                final Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix by elapsed realtime wins, whichever provider gave it; the real
                // client returns the fused provider's own last location.
                if (location != null && (best == null
                        || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
            }
        }
        removeLocationUpdates(callback);
        final Registration registration = new Registration(request, callback, new Handler(looper));
        registrations.put(callback, registration);
        try {
            for (String provider : providers()) {
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, registration, looper);
            }
        } catch (SecurityException e) {
            removeLocationUpdates(callback);
            return Tasks.forException(e);
        }
        final long expirationTime = request.getExpirationTime();
        if (expirationTime != Long.MAX_VALUE) {
            registration.handler.postDelayed(registration.expiry,
                    Math.max(0L, expirationTime - SystemClock.elapsedRealtime()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        final Registration registration = registrations.remove(callback);
        if (registration != null) {
            registration.handler.removeCallbacks(registration.expiry);
            locationManager.removeUpdates(registration);
        }
        return Tasks.forResult(null);
    }

    private final class Registration implements LocationListener {
        final LocationRequest request;
        final LocationCallback callback;
        final Handler handler;
        final Runnable expiry = new Runnable() {
            @Override
            public void run() {
                removeLocationUpdates(callback);
            }
        };
        int delivered;

        Registration(LocationRequest request, LocationCallback callback, Handler handler) {
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (registrations.get(callback) != this) {
                return;
            }
            if (++delivered >= request.getNumUpdates()) {
                removeLocationUpdates(callback);
            }
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
