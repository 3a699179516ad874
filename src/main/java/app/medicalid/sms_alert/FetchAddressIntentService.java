package app.medicalid.sms_alert;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.medicalid.util.LocationUtils;

import b.a.a_2;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Resolves a location into one address line and reports it through the caller's ResultReceiver.
 */
public class FetchAddressIntentService extends IntentService {
	protected ResultReceiver receiver;

	public FetchAddressIntentService() {
		super("FetchAddressIntentService");
	}

	private void sendResultCode(int resultCode) {
		receiver.send(resultCode, null);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		a_2.b("onHandleIntent");

		// Without a receiver there is nowhere to report to, so the intent is dropped.
		receiver = intent.getParcelableExtra("app.medicalid.activities.trigger_alert.RECEIVER");

		if (receiver == null) {
			a_2.b("No receiver received. There is nowhere to send the results.");
			return;
		}

		// Get the location passed to this service through an extra.
		Location location = intent.getParcelableExtra("app.medicalid.activities.trigger_alert.LOCATION_DATA_EXTRA");

		if (location == null) {
			// No location
			sendResultCode(1);
			return;
		}

		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;

		// Result codes: 0 success, 2 network failure, 3 invalid coordinates, 4 no address found
		int resultCode = 0;

		try {
			// Asks for one result only; only the first address is used.
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e) {
			// Catch network or other IO problems
			resultCode = 2;
		} catch (IllegalArgumentException e) {
			// Catch invalid latitude or longitude values
			resultCode = 3;
		}

		if (addresses == null || addresses.size() == 0) {
			// No address found or another error occurred
			sendResultCode(resultCode != 0 ? resultCode : 4);
			return;
		}

		// Build address text
		Address address = addresses.get(0);
		String addressName;

		// When the address has no lines, the coordinates are formatted instead.
		if (address.getMaxAddressLineIndex() >= 0) {
			addressName = address.getAddressLine(0);

			if (address.getLocality() != null) {
				addressName += ", " + address.getLocality();
			}
		} else {
			addressName = LocationUtils.formatLocation(location);
		}

		// Send address to receiver
		Bundle bundle = new Bundle();
		// The address text is sent under this key with code 0; anything reading it must use the
		// same string.
		bundle.putString("RESULT_DATA_KEY", addressName);
		receiver.send(0, bundle);
	}
}
