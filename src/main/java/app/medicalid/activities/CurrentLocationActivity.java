/*
 * Shows the device's position on a map with coordinates, altitude and an address, over the
 * keyguard with the screen kept on. onCreate builds the GoogleApiClient and LocationRequest,
 * onStart calls apiClient.e() and onStop apiClient.g(), onConnected takes a first location and
 * starts updates, and onResume/onPause start and stop updates while apiClient.j() holds. Each new
 * location goes to onLocationChanged, which may swap between two interval pairs by speed and
 * register again, then to updateLocationViews, which moves the marker, fills the text views and
 * starts a GeocodeTask that fills the address. Connection failures go through a resolution intent
 * or an error dialog, both under request code 1001 and gated by resolvingError. lastLocation and
 * lastUpdatedTime are kept across recreation through the saved instance state.
 */
package app.medicalid.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.util.ContextAsyncTask;
import app.medicalid.util.LocationFormatter;
import app.medicalid.util.ScrollableSupportMapFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.util.Date;

/**
 * The activity itself is registered as the connection, failure and location listener and as the
 * map-ready callback.
 */
public class CurrentLocationActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    private GoogleMap map;
    private NestedScrollView scrollView;
    private View altitudeContainer;
    private View addressContainer;

    /**
     * Time string rewritten with each location write; it starts empty in onCreate and is carried
     * across recreation in the saved state.
     */
    private String lastUpdatedTime;

    private TextView coordinatesView;
    private TextView altitudeView;
    private TextView addressView;

    private Marker locationMarker;

    private AsyncTask<Location, Void, Address> geocodeTask;

    /**
     * Written by onLocationChanged, onConnected and the restore in onCreate; volatile makes each
     * write visible to other threads. It stays null until a first location arrives.
     */
    private volatile Location lastLocation;

    /**
     * Guards against starting a second resolution or error dialog while one is pending. A result
     * with code 1001 or dismissing the error dialog clears it.
     */
    private boolean resolvingError = false;

    /**
     * Whether the current location request uses the fast-moving intervals.
     */
    private boolean movingFast = false;

    /**
     * Passes apiClient, locationRequest and this to LocationServices.b.a; calling it again after
     * the intervals change is how the new values are applied. A SecurityException ends the
     * activity.
     */
    private void startLocationUpdates() {
        try {
            LocationServices.b.a(apiClient, locationRequest, this);
        } catch (SecurityException e) {
            // Location permission not granted
            finish();
        }
    }

    /**
     * Starts with the same 3000/1500 pair that onLocationChanged uses below 2.77, so the first
     * registration matches the slow state that movingFast false describes.
     */
    private synchronized void buildApiClient() {
        b.a.a_2.b("Building GoogleApiClient");
        apiClient = new GoogleApiClient.Builder(getApplicationContext())
                .a((GoogleApiClient.ConnectionCallbacks) this)
                .a((GoogleApiClient.OnConnectionFailedListener) this)
                .a(LocationServices.a)
                .b();
        locationRequest = new LocationRequest();
        locationRequest.a(3000L);
        locationRequest.b(1500L);
        // High accuracy priority
        locationRequest.a = 100;
    }

    /**
     * Does nothing until both the map and a location exist, so the views fill on the first call
     * that has both. The first such call animates the camera to zoom 18 and tilt 45 and creates
     * the marker; later calls only move the marker.
     */
    private void updateLocationViews() {
        if (map != null && lastLocation != null) {
            final LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (locationMarker == null) {
                final LatLng position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                final CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(position)
                        .zoom(18)
                        .bearing(0)
                        .tilt(45)
                        .build();
                // Every camera move re-shows the marker's info window, so the title stays visible
                // during the camera animation and later pans.
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public final void onCameraMove() {
                        locationMarker.showInfoWindow();
                    }
                });
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                locationMarker = map.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.location_you_are_here)));
            } else {
                locationMarker.setPosition(latLng);
            }

            coordinatesView.setText(LocationFormatter.format(lastLocation));

            double altitude = lastLocation.getAltitude();
            // The plural form is chosen from the absolute altitude truncated to int, while the
            // full double is the format argument; e.g. -1.7 m selects quantity 1 but shows -1.7.
            String altitudeText = getResources().getQuantityString(
                    R.plurals.altitude_meters,
                    (int) Math.abs(altitude),
                    altitude);
            altitudeView.setText(altitudeText);
            altitudeContainer.setVisibility(View.VISIBLE);

            // Each call starts a new task and overwrites the field, so onDestroy can cancel only
            // the most recent one.
            geocodeTask = new GeocodeTask().execute(lastLocation);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        lastUpdatedTime = DateFormat.getTimeInstance().format(new Date());

        // When travelling faster than about 10 km/hr, sample less often
        final boolean wasMovingFast = movingFast;
        // A speed of 3.0 flips movingFast to true and sets 15000/15000; a location without speed
        // reports 0 and stays in the slow state.
        if (location.getSpeed() < 2.77) { // (10 km/hr ~= 2.77 m/s)
            movingFast = false;
            locationRequest.a(3000L);
            locationRequest.b(1500L);
        } else {
            movingFast = true;
            locationRequest.a(15000L);
            locationRequest.b(15000L);
        }
        // Registering again only when the state flips avoids a new registration on every location.
        if (movingFast != wasMovingFast) {
            // Register again so the new intervals take effect
            startLocationUpdates();
        }

        updateLocationViews();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Skipped when a location was already restored or received, so an existing fix is not
        // replaced by the one fetched here.
        if (lastLocation == null) {
            try {
                lastLocation = LocationServices.b.a(apiClient);
            } catch (SecurityException e) {
                // Location permission not granted
                finish();
            }

            lastUpdatedTime = DateFormat.getTimeInstance().format(new Date());
            updateLocationViews();
        }

        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!resolvingError) {
            // With a resolution, resolvingError is set before the intent is started so a second
            // failure cannot start another; when sending fails the flag stays true and
            // apiClient.e() is called.
            if (result.a()) { // Has resolution
                try {
                    resolvingError = true;
                    if (result.a()) {
                        startIntentSenderForResult(result.c.getIntentSender(), 1001, null, 0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    apiClient.e();
                }
            } else {
                // Without a resolution the error code goes to an ErrorDialogFragment, whose
                // dismissal clears the flag again.
                resolvingError = true;

                // Show dialog using GoogleApiAvailability
                showErrorDialog(result.b);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        b.a.a_2.b("Connection suspended");
        apiClient.e();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result under 1001 clears resolvingError; only RESULT_OK goes on to apiClient.e().
        if (requestCode == 1001) {
            resolvingError = false;
            if (resultCode == RESULT_OK) {

                // Make sure the apiClient is neither connecting nor connected already.
                if (!apiClient.k() && !apiClient.j()) {
                    apiClient.e();
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the screen on and shows over the keyguard, without asking the keyguard to dismiss.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_current_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a((Toolbar) toolbar);
        final ActionBar ab = e().a();
        if (ab != null) {
            ab.a(true);
        }

        ScrollableSupportMapFragment mapFragment = (ScrollableSupportMapFragment)
                c().a(R.id.map);
        if (mapFragment != null) {
            // The callback reads scrollView at touch time, so assigning scrollView a few lines
            // later is enough; a touch on the map stops the scroll view from taking the gesture.
            mapFragment.touchCallback = new ScrollableSupportMapFragment.TouchCallback() {
                @Override
                public final void onTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            };
        }
        scrollView = (NestedScrollView) findViewById(R.id.scroll);
        altitudeContainer = findViewById(R.id.altitude_container);
        addressContainer = findViewById(R.id.address_container);
        coordinatesView = (TextView) findViewById(R.id.coordinates_textview);
        altitudeView = (TextView) findViewById(R.id.altitude_textview);
        addressView = (TextView) findViewById(R.id.address_textview);

        ((SupportMapFragment) c().a(R.id.map))
            .getMapAsync(this);

        lastUpdatedTime = "";

        // The restore runs before the map is ready, so updateLocationViews here usually draws
        // nothing; the restored location is shown on a later call.
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("locationKey")) {
                lastLocation = savedInstanceState.getParcelable("locationKey");
            }
            if (savedInstanceState.keySet().contains("lastUpdatedTimeStringKey")) {
                lastUpdatedTime = savedInstanceState.getString("lastUpdatedTimeStringKey");
            }

            updateLocationViews();
        }

        // Built last in onCreate but before onStart, onResume and onStop, which all call the
        // client.
        buildApiClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only stores the map and enables gestures; nothing is drawn until the next
        // updateLocationViews call.
        map = googleMap;
        map.getUiSettings().setAllGesturesEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.a(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (apiClient.j()) {
            LocationServices.b.a(apiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (apiClient.j()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys match the ones onCreate checks; a null lastLocation is stored as null and
        // restored as null.
        savedInstanceState.putParcelable("locationKey", lastLocation);
        savedInstanceState.putString("lastUpdatedTimeStringKey", lastUpdatedTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.e();
    }

    @Override
    protected void onStop() {
        apiClient.g();
        super.onStop();
    }

    /**
     * The error code travels in the fragment arguments under "dialog_error" so onCreateDialog can
     * rebuild the dialog after recreation.
     */
    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment errorFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        errorFragment.setArguments(args);
        errorFragment.a(c(), "errordialog");
    }

    /**
     * Static and public so it has no hidden reference to the activity; the dialog is built by
     * GoogleApiAvailability with request code 1001, the same code onActivityResult handles.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt("dialog_error");
            return GoogleApiAvailability.a().a(
                    this.getActivity(), errorCode, 1001, (DialogInterface.OnCancelListener) null);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Clearing resolvingError on dismissal lets the next onConnectionFailed show a
            // resolution or dialog again.
            if (this.getActivity() instanceof CurrentLocationActivity) {
                ((CurrentLocationActivity) this.getActivity()).resolvingError = false;
            }
        }
    }

    /**
     * Runs through ContextAsyncTask with the application context, and the resulting Address
     * arrives in onPostExecute on the UI thread.
     */
    private final class GeocodeTask extends ContextAsyncTask {

        GeocodeTask() {
            super(getApplicationContext());
        }

        private Address lastAddress;

        @Override
        protected final void onPostExecute(Address address) {
            try {
                // A null result or one equal to lastAddress hides the address row instead of
                // showing it.
                if (address == null || (lastAddress != null && lastAddress.equals(address))) {
                    addressContainer.setVisibility(View.GONE);
                } else {
                    b.a.a_2.b("Estimated address is '%s'", address);
                    StringBuilder localizedAddress = new StringBuilder();
                    // Lines are joined with newlines; e.g. max index 1 gives "line0\nline1", and
                    // max index -1 skips the loop, leaves the text empty and hides the row.
                    for (int i = 0, maxAddressLineIndex = address.getMaxAddressLineIndex();
                            i <= maxAddressLineIndex; i++) {
                        localizedAddress.append(address.getAddressLine(i));
                        if (i < maxAddressLineIndex) {
                            localizedAddress.append("\n");
                        }
                    }
                    if (localizedAddress.length() == 0) {
                        addressContainer.setVisibility(View.GONE);
                    } else {
                        addressContainer.setVisibility(View.VISIBLE);
                        addressView.setText(localizedAddress.toString());
                    }

                    lastAddress = address;
                }
            } catch (Exception e) {
                // Report any exceptions to Crashlytics
                com.crashlytics.android.a_2.a(e);
            }
        }
    }
}
