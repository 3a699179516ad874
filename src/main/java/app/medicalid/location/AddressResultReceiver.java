/*
 * Turns geocoding results into location estimates on a live data object supplied by a subclass. A
 * bundle with an address posts a new estimate, with the location when one is present. A bundle
 * with only a location goes through the movement check instead.
 */
package app.medicalid.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public abstract class AddressResultReceiver extends ResultReceiver {

    public AddressResultReceiver(Handler handler) {
        super(handler);
    }

    protected abstract LocationLiveData getLiveData();

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A null bundle is ignored and nothing is posted; a bundle with neither value also posts
        // nothing.
        if (resultData != null) {
            final Address address = resultData.getParcelable("RESULT_DATA_KEY");
            final Location location = resultData.getParcelable("app.medicalid.util.LOCATION_DATA_EXTRA");

            final LocationLiveData liveData = getLiveData();

            if (address != null && location != null) {
                liveData.postValue(new LocationEstimate(address, location));

            } else if (address != null) {
                liveData.postValue(new LocationEstimate(address, null));

            } else if (location != null) {
                liveData.dispatchIfMoved(location);
            }
        }
    }
}
