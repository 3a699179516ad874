// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        // Needs no map initialisation here, unlike the real factory.
        return new CameraUpdate(cameraPosition);
    }
}
