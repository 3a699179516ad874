// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): the settings
// FusedLocationProviderClient (stand-in) hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long fastestInterval = 600000L;
    private long expirationTime = Long.MAX_VALUE;
    private int numUpdates = Integer.MAX_VALUE;

    // The stand-in asks every enabled LocationManager provider, whatever the priority.
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0L) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        fastestInterval = (long) (millis / 6.0);
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) {
            throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        }
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    /** The request expires this long after now (elapsed realtime). */
    public LocationRequest setExpirationDuration(long millis) {
        final long now = SystemClock.elapsedRealtime();
        expirationTime = millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : Math.max(0L, now + millis);
        return this;
    }

    /** Elapsed realtime at which the request expires. */
    public long getExpirationTime() {
        return expirationTime;
    }
}
