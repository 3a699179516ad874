package app.medicalid.geolocation;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import timber.log.Timber;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Service to reverse geocode the address of a target location.
 *
 * <p>The requested location is received in an intent with a ResultReceiver.
 * A geocoder is then used to reverse geocode the location. The resulting address is sent to the
 * receiver.
 *
 * <p>Result codes: 0 address found, 1 no location given, 2 geocoder I/O error, 3 invalid coordinates,
 * 4 no address found.
 */
public class FetchAddressIntentService extends IntentService {

    /**
     * The receiver where results are forwarded from this service.
     */
    public ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * Tries to reverse geocode an address. Receives a ResultReceiver object and a location through
     * an intent. Returns the address to the receiver.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // Get the receiver of the results.
        resultReceiver = intent.getParcelableExtra("app.medicalid.util.RECEIVER");
        // Without a receiver no result can be reported, so the request is logged and dropped.
        if (resultReceiver == null) {
            Timber.d("No receiver received. There is nowhere to send the results.", new Object[0]);
            return;
        }
        Location location = intent.getParcelableExtra("app.medicalid.util.LOCATION_DATA_EXTRA");
        if (location == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("app.medicalid.util.LOCATION_DATA_EXTRA", null);
            // Code 1 is sent with no data, so the caller gets no location back.
            resultReceiver.send(1, null);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Address found using the Geocoder.
        List<Address> addresses;

        // Starts at 3 because the IllegalArgumentException handler leaves the code untouched, so
        // invalid coordinates are reported as 3.
        int resultCode = 3;

        try {
            // Get just a single address.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // -1 marks a completed lookup and is never sent as such. An empty result turns it into
            // 4 below.
            resultCode = -1;
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            addresses = null;
            resultCode = 2;
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            addresses = null;
        }

        // The lookup asks for at most one match, so only the first address is used. A null or
        // empty list counts as failure.
        if (addresses != null && addresses.size() != 0) {
            Address address = addresses.get(0);
            Bundle bundle = new Bundle();
            bundle.putParcelable("RESULT_DATA_KEY", address);
            bundle.putParcelable("app.medicalid.util.LOCATION_DATA_EXTRA", location);
            // On success the bundle holds the address under "RESULT_DATA_KEY" and the queried
            // location under its request key.
            resultReceiver.send(0, bundle);
        } else {
            // The lookup succeeded but found no address.
            int failureCode = resultCode == -1 ? 4 : resultCode;
            Bundle bundle = new Bundle();
            bundle.putParcelable("app.medicalid.util.LOCATION_DATA_EXTRA", location);
            // Failure codes are sent with no data. A completed lookup without a match (-1) becomes
            // 4, while 2 and 3 pass through unchanged.
            resultReceiver.send(failureCode, null);
        }
    }
}
