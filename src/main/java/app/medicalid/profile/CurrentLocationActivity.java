/*
 * Shows the device's current position on a map with its coordinates, altitude and address, and
 * keeps the screen on. onCreate requests the map asynchronously and subscribes to location
 * estimates from LocationViewModel. Each estimate goes to updateLocation, which draws on the map
 * only after onMapReady has stored it but refreshes the address list every time. The first fix
 * adds a marker and places the camera; later fixes only move the marker.
 */
package app.medicalid.profile;

import app.medicalid.util.MedicalIdUtils;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import app.medicalid.location.LocationEstimate;
import app.medicalid.location.LocationViewModel;
import app.avatar.CoordinateFormatter;
import app.medicalid.R;
import app.medicalid.util.ScrollableSupportMapFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class CurrentLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

  public View addressContainer;
  public LinearLayout addressList;
  public View altitudeContainer;
  public NestedScrollView scrollView;
  public TextView coordinatesTextView;
  public TextView altitudeTextView;

  public GoogleMap map;

  public Marker marker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_current_location);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    MedicalIdUtils.setupActivity(this);

    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

    scrollView = findViewById(R.id.scroll);

    ScrollableSupportMapFragment mapFragment =
        (ScrollableSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    if (mapFragment != null) {
      // Touching the map stops the enclosing scroll view from intercepting the gesture, so panning
      // the map does not scroll the page.
      mapFragment.touchListener =
          () -> scrollView.requestDisallowInterceptTouchEvent(true);
    }

    altitudeContainer = findViewById(R.id.altitude_container);
    addressContainer = findViewById(R.id.address_container);

    coordinatesTextView = findViewById(R.id.coordinates_textview);
    altitudeTextView = findViewById(R.id.altitude_textview);
    addressList = findViewById(R.id.address_textview);

    // The same fragment, looked up as its map base type to request the map; onMapReady arrives
    // asynchronously, and estimates that come before it skip the map part.
    SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

    if (supportMapFragment != null) {
      supportMapFragment.getMapAsync(this);
    }

    ViewModelProvider loader = new ViewModelProvider(this);
    LocationViewModel helper = loader.get(LocationViewModel.class);
    // The returned live data is observed for this activity's lifecycle and delivers each estimate
    // to updateLocation.
    helper
        .startLocationUpdates(1000 * 5, -1, -1L)
        .observe(this, this::updateLocation);
  }

  /**
   * Registered only after the marker is created, so the marker exists whenever the camera settles;
   * opening its info window shows the "you are here" title.
   */
  public void onCameraIdle() {
    Marker marker = this.marker;
    marker.showInfoWindow();
  }

  public final void updateLocation(LocationEstimate locationEstimate) {
    Location location = locationEstimate.location;
    if (map != null && location != null) {
      LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
      Marker currentMarker = marker;
      if (currentMarker == null) {
        // The first fix centers the camera on the position at zoom 18 with a 45 degree tilt and no
        // bearing, and moveCamera jumps there without animation.
        CameraPosition cameraPosition = new CameraPosition(latLng, 18.0F, 45.0F, 0.0F);

        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(getString(R.string.location_you_are_here));
        marker = map.addMarker(markerOptions);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.moveCamera(cameraUpdate);

        GoogleMap.OnCameraIdleListener idleListener = this::onCameraIdle;
        map.setOnCameraIdleListener(idleListener);
      } else {
        currentMarker.setPosition(latLng);
      }

      coordinatesTextView.setText(CoordinateFormatter.formatLocation(location));

      double altitude = location.getAltitude();
      // The plural form is picked from the absolute altitude truncated to an int, while the text
      // keeps the sign and two decimals: -12.7 selects the form for 12 and shows "-12.70".
      altitudeTextView.setText(
          getResources().getQuantityString(
              R.plurals.altitude_meters,
              (int) Math.abs(altitude),
              String.format(Locale.getDefault(), "%.2f", altitude)));
      altitudeContainer.setVisibility(View.VISIBLE);
    }

    String addressFormatted = MedicalIdUtils.formatAddress(locationEstimate.address);

    // An empty formatted address hides the section; otherwise each comma-separated part, trimmed,
    // becomes its own line, and old lines are removed first so repeated updates do not pile up.
    if (addressFormatted.isEmpty()) {
      addressContainer.setVisibility(View.GONE);
    } else {
      addressContainer.setVisibility(View.VISIBLE);
      String[] addressFields = addressFormatted.split(",");
      addressList.removeAllViews();
      for (String field : addressFields) {
        TextView listItem = new TextView(getApplicationContext());
        listItem.setTextAppearance(this, R.style.MedicalId_CurrentPosition_ListItem);
        listItem.setText(field.trim());
        addressList.addView(listItem);
      }
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.map = googleMap;

    UiSettings uiSettings = googleMap.getUiSettings();
    // Enabling every gesture lets the user pan, zoom, tilt and rotate; touches reach the map
    // through the scroll interception set up in onCreate.
    uiSettings.setAllGesturesEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up in the action bar goes to the shared navigate-up helper; other items get the default
    // handling.
    switch (item.getItemId()) {
      case android.R.id.home:
        MedicalIdUtils.navigateUp(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
