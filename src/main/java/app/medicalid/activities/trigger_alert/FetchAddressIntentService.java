package app.medicalid.activities.trigger_alert;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.medicalid.util.LocationUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Service that looks up the address of a location.
 */
public class FetchAddressIntentService extends IntentService {
	protected ResultReceiver resultReceiver;

	public FetchAddressIntentService() {
		super("FetchAddressIntentService");
	}

	private void sendResultCode(int resultCode) {
		resultReceiver.send(resultCode, null);
	}

	/**
	 * Tries to get the location address using a Geocoder. If successful, sends an address to a
	 * result receiver. If unsuccessful, sends an error code to the result receiver.
	 *
	 * @param intent The Intent requesting the address. Contains the ResultReceiver and location
	 *               data.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		b.a.a_2.b("onHandleIntent");

		// Without a receiver there is nowhere to report, so the intent is dropped with only a log
		// line.
		resultReceiver = intent.getParcelableExtra("app.medicalid.activities.trigger_alert.RECEIVER");
		if (resultReceiver == null) {
			b.a.a_2.b("No receiver received. There is nowhere to send the results.");
			return;
		}

		// Get the location passed to this service through an extra.
		Location location = intent.getParcelableExtra("app.medicalid.activities.trigger_alert.LOCATION_DATA_EXTRA");
		if (location == null) {
			// Code 1 means the location extra is missing; error codes are always sent without a
			// bundle.
			sendResultCode(1);
			return;
		}

		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		// Result code for a failed lookup; -1 while the lookup succeeded
		int resultCode = 2;
		List<Address> addresses = null;
		try {
			// At most one address is requested. IntentService runs this on its worker thread, so
			// the blocking lookup does not stall the UI.
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			resultCode = -1;
		} catch (IOException ioException) {
			// Catch network or other I/O problems.
		} catch (IllegalArgumentException illegalArgumentException) {
			// Catch invalid latitude or longitude values.
			resultCode = 3;
		}

		// A lookup that succeeded but found nothing is sent as 4; otherwise the failure code stays
		// 2 (I/O) or 3 (bad coordinates).
		if(addresses == null || addresses.size() == 0) {
			// No address found
			sendResultCode(resultCode == -1 ? 4 : resultCode);
		}

		else {
			Address address = addresses.get(0);
			String addressStr;

			// Get first line of address
			if (address.getMaxAddressLineIndex() >= 0) {
				addressStr = address.getAddressLine(0);

				// Append locality if available
				if (address.getLocality() != null) {
					addressStr = addressStr + ", " + address.getLocality();
				}
			} else {
				addressStr = LocationUtils.format(location);
			}

			// Send the result
			Bundle bundle = new Bundle();
			bundle.putString("RESULT_DATA_KEY", addressStr);
			// Code 0 is success, with the text under "RESULT_DATA_KEY".
			resultReceiver.send(0, bundle);
		}
	}
}
