// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): the map's gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGesturesEnabled;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
