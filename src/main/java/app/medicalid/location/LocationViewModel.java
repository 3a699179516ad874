package app.medicalid.location;

import android.app.Application;

import b.q.a_2;

/**
 * Holds the location live data for the UI.
 */
public class LocationViewModel extends a_2 {

    public LocationLiveData locationData;

    public LocationViewModel(Application application) {
        super(application);
    }

    /**
     * Each call creates a new instance and replaces locationData. Earlier instances are no longer
     * held here.
     */
    public LocationLiveData startLocationUpdates(int interval, int maxUpdates, long duration) {
        locationData = new LocationLiveData(c_4.getApplicationContext(), interval, maxUpdates, duration);
        return locationData;
    }
}
