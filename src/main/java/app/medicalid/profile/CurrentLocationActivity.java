package app.medicalid.profile;

import shared.common.util.helpers.MedicalIdUtils;

import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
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

import b.b.k.j_2;
import b.q.y;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import d.e.a.b.g.g.g_2;
import d.e.a.b.i.a_2;
import d.e.a.b.i.c_2;
import d.e.a.b.i.i.b_2;
import d.e.a.b.i.i.d_2;
import d.e.a.b.i.l;
import d.e.a.b.i.n;

import java.util.Locale;

public class CurrentLocationActivity extends j_2 implements c_2 {

  public View addressContainer;
  public LinearLayout addressList;
  public View altitudeContainer;
  public NestedScrollView scrollView;
  public TextView coordinatesTextView;
  public TextView altitudeTextView;

  public a_2 map;

  public b_2 marker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_current_location);

    // The screen stays on while this activity is visible, so the position stays readable without
    // touching the device.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    MedicalIdUtils.setupActivity(this);

    Toolbar myToolbar = findViewById(R.id.toolbar);
    z(myToolbar);

    b.b.k.a_2 actionBar = w();
    if (actionBar != null) actionBar.m(true);

    scrollView = findViewById(R.id.scroll);

    ScrollableSupportMapFragment mapFragment =
        (ScrollableSupportMapFragment) r().I(R.id.map);
    if (mapFragment != null) {
      // While the map is touched, the scroll view is told not to intercept the touch, so drag
      // gestures move the map instead of scrolling the page.
      mapFragment.touchListener =
          () -> scrollView.requestDisallowInterceptTouchEvent(true);
    }

    altitudeContainer = findViewById(R.id.altitude_container);
    addressContainer = findViewById(R.id.address_container);

    coordinatesTextView = findViewById(R.id.coordinates_textview);
    altitudeTextView = findViewById(R.id.altitude_textview);
    addressList = findViewById(R.id.address_textview);

    SupportMapFragment supportMapFragment = (SupportMapFragment) r().I(R.id.map);

    // Hand the callback to the map delegate if it exists, otherwise queue it until it is created.
    if (supportMapFragment != null) {
      d.b.a.t.j_2.m("getMapAsync must be called on the main thread.");
      SupportMapFragment.b_2 delegateHelper = supportMapFragment.b;
      d.e.a.b.e.c_2 delegate = delegateHelper.a;
      if (delegate != null) {
        SupportMapFragment.a_2 mapDelegate = (SupportMapFragment.a_2) delegate;
        try {
          mapDelegate.b.u0(new l(this));
        } catch (RemoteException e) {
          throw new d_2(e);
        }
      } else {
        delegateHelper.h.add(this);
      }
    }

    y loader = new y(this);
    LocationViewModel helper = loader.a(LocationViewModel.class);
    // 1000 * 5 is a 5000 ms interval. Each emitted estimate goes to updateLocation while this
    // activity is started.
    helper
        .startLocationUpdates(1000 * 5, -1, -1L)
        .e(this, this::updateLocation);
  }

  public void onCameraIdle() {
    b_2 marker = this.marker;
    try {
      marker.a.B();
    } catch (RemoteException e) {
      throw new d_2(e);
    }
  }

  public final void updateLocation(LocationEstimate locationEstimate) {
    Location location = locationEstimate.location;
    // Map and coordinate updates wait for both a ready map and a fix. The address section below is
    // updated on every estimate regardless.
    if (map != null && location != null) {
      LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
      b_2 currentMarker = marker;
      // Only the first fix creates the marker and positions the camera. Later fixes move the
      // marker only, so the camera does not follow the user afterwards.
      if (currentMarker == null) {
        // The camera uses zoom 18, tilt 45 degrees and bearing 0.
        CameraPosition cameraPosition = new CameraPosition(latLng, 18.0F, 45.0F, 0.0F);

        d.e.a.b.i.i.c_2 markerOptions = new d.e.a.b.i.i.c_2();
        markerOptions.b = latLng;
        markerOptions.c = getString(R.string.location_you_are_here);
        b_2 addedMarker;
        try {
          g_2 markerDelegate = map.a.P0(markerOptions);
          // If no marker is returned, marker stays null and the next fix repeats this whole
          // creation branch, including the camera move.
          addedMarker = markerDelegate != null ? new b_2(markerDelegate) : null;
        } catch (RemoteException e) {
          throw new d_2(e);
        }
        marker = addedMarker;

        d.e.a.b.e.b_2 cameraUpdate;
        try {
          d.e.a.b.i.h.a_2 cameraUpdateFactory = d.b.a.t.j_2.h;
          d.b.a.t.j_2.q(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
          cameraUpdate = cameraUpdateFactory.Q(cameraPosition);
          d.b.a.t.j_2.t(cameraUpdate);
        } catch (RemoteException e) {
          throw new d_2(e);
        }
        try {
          map.a.p0(cameraUpdate);
        } catch (RemoteException e) {
          throw new d_2(e);
        }

        a_2.a_3 idleListener = this::onCameraIdle;
        try {
          map.a.h0(new n(idleListener));
        } catch (RemoteException e) {
          throw new d_2(e);
        }
      } else {
        try {
          currentMarker.a.V(latLng);
        } catch (RemoteException e) {
          throw new d_2(e);
        }
      }

      coordinatesTextView.setText(CoordinateFormatter.formatLocation(location));

      double altitude = location.getAltitude();
      // The plural quantity is the absolute altitude truncated to an int, while the text keeps two
      // decimals in the default locale. For example, -3.7 selects the quantity 3 and shows
      // "-3.70".
      altitudeTextView.setText(
          getResources().getQuantityString(
              R.plurals.altitude_meters,
              (int) Math.abs(altitude),
              String.format(Locale.getDefault(), "%.2f", altitude)));
      altitudeContainer.setVisibility(View.VISIBLE);
    }

    String addressFormatted = MedicalIdUtils.formatAddress(locationEstimate.address);

    // An empty formatted address hides the whole address section.
    if (addressFormatted.isEmpty()) {
      addressContainer.setVisibility(View.GONE);
    } else {
      addressContainer.setVisibility(View.VISIBLE);
      String[] addressFields = addressFormatted.split(",");
      // Old rows are removed first, so repeated updates replace the list rather than append to it.
      // Each comma-separated part becomes its own trimmed line.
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
  public void h(a_2 googleMap) {
    this.map = googleMap;

    d.e.a.b.i.g_2 uiSettings;
    try {
      if (googleMap.b == null) {
        googleMap.b = new d.e.a.b.i.g_2(googleMap.a.K());
      }
      uiSettings = googleMap.b;
    } catch (RemoteException e) {
      throw new d_2(e);
    }
    try {
      uiSettings.a.T(true);
    } catch (RemoteException e) {
      throw new d_2(e);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        MedicalIdUtils.navigateUp(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
