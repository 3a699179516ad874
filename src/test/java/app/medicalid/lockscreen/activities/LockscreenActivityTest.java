/*
 * Robolectric tests of LockscreenActivity. Each test stores a profile, opens the screen with that
 * row id through showProfile and waits for the name to appear, then drives buttons, menu items and
 * permission results and checks the started intents and broadcasts. setUp drops the AppDatabase
 * singleton, reports telephony and stores emergency number 112; tearDown closes whatever database
 * the test opened. Permission flows are finished by handing the activity's own last request back
 * to onRequestPermissionsResult with chosen results.
 */
package app.medicalid.lockscreen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.compass.CompassActivity;
import app.medicalid.db.Profile;
import app.medicalid.profile.CurrentLocationActivity;
import app.medicalid.sms_alert.SmsAlertActivity;

/** The medical ID screen shown over the lock screen: the profile, its buttons and its menu. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a new database for this test instead of
        // reusing one left by an earlier test in the same JVM.
        AppDatabase.instance = null;
        // Telephony is reported present; under this setup the call tests expect the call menu item
        // to be visible.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The stored emergency number is what the call tests expect as "tel:112".
        new AppSettings(app).defaultPrefs.edit().putString("app.medicalid.prefs.EMERGENCY_NUMBER", "112").apply();
    }

    @After
    public void tearDown() {
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    /**
     * Kept so a test can drive later lifecycle steps such as pause, stop and destroy.
     */
    private ActivityController<LockscreenActivity> controller;

    /**
     * Persists a profile and opens the screen with its row id as EXTRA_PROFILE_ID. The name loads
     * after setup, so the loop idles the looper and yields for up to 5 s until the name view
     * contains the first name; on timeout it returns anyway and the caller's assertions fail.
     */
    private LockscreenActivity showProfile(String first, String last) {
        Profile profile = new Profile();
        profile.set(Profile.firstName, first);
        profile.set(Profile.lastName, last);
        AppDatabase.getInstance(app).persist(profile);
        controller = Robolectric.buildActivity(LockscreenActivity.class,
                new Intent(app, LockscreenActivity.class).putExtra("EXTRA_PROFILE_ID", profile.getRowId())).setup();
        LockscreenActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.name_textview);
        long deadline = System.currentTimeMillis() + 5000;
        while (!name.getText().toString().contains(first) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return activity;
    }

    /**
     * Removes and returns the next activity intent the application started, or null when none is
     * queued.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheProfileAndHidesTheWidgetMeanwhile() {
        LockscreenActivity activity = showProfile("Ann", "Lee");
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.name_textview)).getText().toString());
        // ACTION_HIDE_WIDGET is broadcast while the screen is shown, and ACTION_SHOW_WIDGET once
        // it has been destroyed.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "app.medicalid.ACTION_HIDE_WIDGET".equals(i.getAction())));

        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "app.medicalid.ACTION_SHOW_WIDGET".equals(i.getAction())));
    }

    @Test
    public void withoutAProfileTheScreenCloses() {
        // Android goes on to no further step of an activity that finishes in onCreate.
        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class).create().get();
        // No EXTRA_PROFILE_ID is given, so the activity finishes during creation.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAssistantButtonsOpenLocationCompassHospitalsAndFirstAid() {
        // Both compass sensors are added so the compass button stays visible;
        // withoutCompassSensorsTheCompassButtonIsHidden covers the case without them.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LockscreenActivity activity = showProfile("Ann", "Lee");
        // Drops one start queued while the screen was set up, so the following reads belong to the
        // buttons.
        nextStarted();

        // The current location asks for the location permission first.
        activity.findViewById(R.id.floating_action_button_current_location).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The location request carries code 3001, and the result below must return that same code.
        assertEquals(3001, request.requestCode);
        activity.onRequestPermissionsResult(3001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CurrentLocationActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.floating_action_button_compass).performClick();
        assertEquals(CompassActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.floating_action_button_nearby_hospital).performClick();
        Intent maps = nextStarted();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        assertTrue(maps.getData().toString().startsWith("geo:0,0?q="));

        // Without Google Maps the Play Store listing opens instead.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves fails. Only the
        // Play Store URI is given a resolver, so the Maps intent fails and the button falls back
        // to the store listing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.google.android.apps.maps")),
                new android.content.pm.ResolveInfo());
        activity.findViewById(R.id.floating_action_button_nearby_hospital).performClick();
        assertEquals("market://details?id=com.google.android.apps.maps", nextStarted().getDataString());
        // Resolution checks are switched off again so later starts are not rejected.
        shadowOf(app).checkActivities(false);

        activity.findViewById(R.id.floating_action_button_first_aid_techniques).performClick();
        Intent firstAid = nextStarted();
        assertEquals(LockscreenWebviewActivity.class.getName(), firstAid.getComponent().getClassName());
        assertEquals(new AppSettings(app).getFirstAidTechniquesUrl(), firstAid.getStringExtra("app.medicalid.intent.extra.URL"));
    }

    @Test
    public void withoutCompassSensorsTheCompassButtonIsHidden() {
        LockscreenActivity activity = showProfile("Ann", "Lee");
        // No sensors were added in this test, so the compass button is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.floating_action_button_compass).getVisibility());
    }

    @Test
    public void theMenuCallsTheEmergencyNumberAndSendsTheAlertOncePermitted() {
        LockscreenActivity activity = showProfile("Ann", "Lee");
        // The same discard of the start queued during setup as in the assistant test.
        nextStarted();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_call_emergency_number).isVisible());
        assertTrue(menu.findItem(R.id.action_trigger_alert).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_call_emergency_number);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The call request carries code 2001; once it is granted, the call goes to the stored 112
        // number.
        assertEquals(2001, request.requestCode);
        activity.onRequestPermissionsResult(2001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:112", call.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_trigger_alert);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // The alert request asks for several permissions, SEND_SMS among them, under code 1001.
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.SEND_SMS));
        // Only SEND_SMS decides: the alert opens even with location denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is matched to its permission by index, granting SEND_SMS and denying all
            // the others.
            results[i] = Manifest.permission.SEND_SMS.equals(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, results);
        assertEquals(SmsAlertActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withPermissionsTheMenuActsAtOnceAndHidesWhatTheSettingsTurnOff() {
        // With every permission granted in advance, the menu actions start at once without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Turning off this setting hides the alert menu item.
        new AppSettings(app).defaultPrefs.edit().putBoolean("app.medicalid.prefs.DISPLAY_SMS_ALERT_BUTTON", false).apply();
        LockscreenActivity activity = showProfile("Ann", "Lee");
        nextStarted();

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_trigger_alert).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_call_emergency_number);
        assertEquals("tel:112", nextStarted().getDataString());
        // clickMenuItem invokes the handler for the hidden item too, and with SEND_SMS granted an
        // activity is started.
        shadowOf(activity).clickMenuItem(R.id.action_trigger_alert);
        assertNotNull(nextStarted());
    }
}
