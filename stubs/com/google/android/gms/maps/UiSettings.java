// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): the map's gesture switches.
// The stand-in map draws nothing and takes no gestures, so the switch changes nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
