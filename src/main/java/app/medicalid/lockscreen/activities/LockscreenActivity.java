package app.medicalid.lockscreen.activities;

import app.medicalid.util.MedicalIdUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.compass.CompassListener;
import app.database.AppDatabase;
import app.lockscreen.overlay.BaseLockscreenActivity;
import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.compass.CompassActivity;
import app.medicalid.db.Profile;
import app.medicalid.profile.CurrentLocationActivity;
import app.medicalid.profile.ProfileFragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

/**
 * Lock-screen screen showing a profile, with optional floating assistant buttons and an options
 * menu for an emergency call and an SMS alert. The layout comes from getLayoutResId().
 */
public final class LockscreenActivity extends BaseLockscreenActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the widget
		sendBroadcast(new Intent("app.medicalid.ACTION_HIDE_WIDGET"));

		// Close the activity if there is no profile to show
		final AppDatabase db = AppDatabase.getInstance(getApplicationContext());

		// With no stored profile there is nothing to show, so the activity closes.
		if (db.count(Profile.class, null) == 0) {
			finish();
			return;
		}

		// Initiate the toolbar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation));

			// Opened as a preview
			if (getIntent().getBooleanExtra("EXTRA_PREVIEW", false))
				actionBar.setDisplayHomeAsUpEnabled(true);
		}

		final FloatingActionMenu fabMenu = findViewById(R.id.floating_action_menu);

		// The preference defaults to true, so the assistant buttons show unless switched off.
		if (preferences.defaultPrefs
				.getBoolean("app.medicalid.prefs.DISPLAY_ASSISTANT_BUTTON",
						true)) {
			fabMenu.setClosedOnTouchOutside(true);

			// Add Show current location floating button action
			FloatingActionButton fab = findViewById(R.id.floating_action_button_current_location);

			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					onCurrentLocationClicked(fabMenu, view);
				}
			});

			// Add Open Compass floating button action
			fab = (FloatingActionButton) findViewById(R.id.floating_action_button_compass);

			// Without compass sensors the button is hidden rather than opening a compass that
			// cannot work.
			if (CompassListener.hasSensors(getApplicationContext())) {
				fab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						fabMenu.close(false);
						startActivity(new Intent(getApplicationContext(),
								CompassActivity.class));
					}
				});
			} else {
				fab.setVisibility(View.GONE);
			}

			// Add find nearby hospitals floating button action
			fab = (FloatingActionButton) findViewById(R.id.floating_action_button_nearby_hospital);

			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Intent intent = MedicalIdUtils.getNearbyHospitalsIntent(preferences);

					// If nothing can handle the intent then we send the user to the Google Maps Play Store listing
					try {
						startActivity(intent);
					} catch (final ActivityNotFoundException e) {
						// Open the playstore with Google Maps selected
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.google.android.apps.maps")));
					}
				}
			});

			// Add First Aid Techniques floating button action
			fab = (FloatingActionButton) findViewById(R.id.floating_action_button_first_aid_techniques);

			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(getApplicationContext(), LockscreenWebviewActivity.class);

					intent.putExtra("app.medicalid.intent.extra.TITLE", getString(R.string.floating_action_button_first_aid_techniques));
					intent.putExtra("app.medicalid.intent.extra.URL", preferences
							.getFirstAidTechniquesUrl());
					startActivity(intent);
				}
			});
		} else {
			fabMenu.setVisibility(View.GONE);
		}

		// Only on first creation. After a recreate the fragment manager restores the fragment it
		// already holds, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			final long profileId = getIntent().getLongExtra("EXTRA_PROFILE_ID", -1L);
			final ProfileFragment fragment;

			// Both branches give newInstance the value of profileId; -1 is used both for a missing
			// extra and for the active profile.
			if (profileId != -1L) {
				fragment = ProfileFragment.newInstance(profileId, true);
			} else // Show the active profile
			{
				fragment = ProfileFragment.newInstance(-1L, true);
			}

			// A failed fragment add is logged instead of crashing the lock-screen activity.
			try {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.frame_container, fragment)
						.commit();
			} catch (final Throwable e) {
				timber.log.Timber.e(e);
			}
		}
	}

	public void onCurrentLocationClicked(final FloatingActionMenu fabMenu, final View view) {
		fabMenu.close(false);

		// Check for permissions
		if (!MedicalIdUtils.hasLocationPermission(getApplicationContext())) { // We need to request permissions to access the users current location
			// Code 3001 is matched in onRequestPermissionsResult, which opens
			// CurrentLocationActivity only if the first entry (fine location) is granted.
			ActivityCompat.requestPermissions(
					this,
					new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION
					},
					3001
			);
		} else {
			final Intent intent = new Intent(getApplicationContext(), CurrentLocationActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = false;

		// When the menu should not show, nothing is inflated and false is returned, so the toolbar
		// has no options.
		if (MedicalIdUtils.shouldShowMenu(this)) {
			getMenuInflater().inflate(R.menu.menu_lockscreen, menu);

			MenuItem menuItem = menu.findItem(R.id.action_trigger_alert);

			// Only show the send sms alert button if it hasn't been disabled in the settings
			MedicalId.isDebugBuild();

			MedicalId.isDebugBuild();

			menuItem.setVisible(
					preferences.defaultPrefs
							.getBoolean("app.medicalid.prefs.DISPLAY_SMS_ALERT_BUTTON",
									true)
			);

			menuItem = menu.findItem(R.id.action_call_emergency_number);

			// Only show the call emergency number button if it hasn't been disabled in the settings
			menuItem.setVisible(
					preferences.defaultPrefs
							.getBoolean("app.medicalid.prefs.DISPLAY_EMERGENCY_CALL_BUTTON",
									true)
			);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final Context context = getApplicationContext();

		switch (item.getItemId()) {
			case R.id.action_call_emergency_number:
				// Check for permissions
				final boolean permCallPhone = ContextCompat.checkSelfPermission(
						context,
						Manifest.permission.CALL_PHONE
				) == PackageManager.PERMISSION_GRANTED;

				if (!permCallPhone) { // We need to request permissions to make a phone call
					// Code 2001 is matched in onRequestPermissionsResult, which places the call
					// once CALL_PHONE is granted.
					ActivityCompat.requestPermissions(
							this,
							new String[]{
									Manifest.permission.CALL_PHONE
							},
							2001
					);
				} else {
					MedicalIdUtils.callEmergencyNumber(this, preferences);
				}
				break;
			case R.id.action_trigger_alert: // Trigger emergency response
				// If the app has the needed permissions then send the alert right away
				if (MedicalIdUtils.hasSmsPermission(context) && MedicalIdUtils.hasLocationPermission(context)) {
					MedicalIdUtils.sendAlert(this, preferences);
					break;
				} else if (
						ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS) ||
								ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) ||
								ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
								ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
						) { // Then we need to alert the user why we need this permission
					// Instantiate an AlertDialog.Builder with its constructor
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setMessage(
							getString(R.string.permission_rationale_device_location_and_sending_sms)
					);
					builder.setPositiveButton(
							android.R.string.ok,
							this::onRationaleConfirmed
					);
					// Show the dialog
					builder.show();
				} else { // Then we just ask for the permissions
					// Same permission list and code 1001 as onRationaleConfirmed, so both paths
					// end in the same result case.
					ActivityCompat.requestPermissions(
							this,
							new String[]{
									Manifest.permission.SEND_SMS,
									Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION
							},
							1001
					);
				}
				break;
			case android.R.id.home:
				MedicalIdUtils.navigateUp(this);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Handled items report true; unknown ones went to super above.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
					final int[] grantResults) {
		boolean permSms;

		switch (requestCode) {
			// Only SEND_SMS decides here, so the alert is sent even if location or phone state was
			// denied.
			case 1001:
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0) {
					permSms = false;

					for (int i = 0; i < permissions.length; i++)
						if (permissions[i].equals(Manifest.permission.SEND_SMS)
								&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							permSms = true;
							break;
						}

					if (permSms)
						MedicalIdUtils.sendAlert(this, preferences);
				}
				break;
			case 2001:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					MedicalIdUtils.callEmergencyNumber(this, preferences);
				}
				break;
			case 3001:
				// Only the first entry is checked, which is ACCESS_FINE_LOCATION. A grant of
				// coarse location alone does not open the location screen.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					final Intent intent = new Intent(getApplicationContext(), CurrentLocationActivity.class);
					startActivity(intent);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	// When the user accepts to the rationale for asking the permission to allow sending text messages
	public void onRationaleConfirmed(final DialogInterface dialog, final int which) {
		ActivityCompat.requestPermissions(
				LockscreenActivity.this,
				new String[]{
						Manifest.permission.SEND_SMS,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
				},
				1001
		);
	}

	@Override
	public void onStart() {
		super.onStart();

		getApplication();
		// A failed state refresh is logged, so onStart still completes.
		try {
			MedicalId.isReleaseBuild();
		} catch (final Throwable e) {
			timber.log.Timber.e(e);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_lockscreen;
	}

	@Override
	public void onDestroy() {
		// Pairs with the hide broadcast in onCreate, so the widget returns once this screen is
		// gone.
		sendBroadcast(new Intent("app.medicalid.ACTION_SHOW_WIDGET"));
		super.onDestroy();
	}
}
