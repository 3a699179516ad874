/*
 * View model holding the location live data, created with the application context by
 * startLocationUpdates; each call replaces the previous instance in locationData.
 */
package app.medicalid.location;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class LocationViewModel extends AndroidViewModel {

    public LocationLiveData locationData;

    public LocationViewModel(Application application) {
        super(application);
    }

    public LocationLiveData startLocationUpdates(int interval, int maxUpdates, long duration) {
        locationData = new LocationLiveData(getApplication().getApplicationContext(), interval, maxUpdates, duration);
        return locationData;
    }
}
