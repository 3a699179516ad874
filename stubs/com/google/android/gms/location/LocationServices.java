// Stand-in for com.google.android.gms.location.LocationServices (play-services-location), which needs
// the Google Play services app; the client it gives hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
