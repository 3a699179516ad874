/*
 * Tests LockscreenOverlayActivity with the keyguard locked and 911 stored as the emergency number.
 * The emergency call, ICE and alert buttons each need two taps: the first starts nothing and the
 * second starts a call, LockscreenActivity or SmsAlertActivity. The unlock button finishes the
 * activity, settings turned off hide their buttons, and single taps whose pending reset has run
 * start nothing.
 */
package app.medicalid.lockscreen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.avatar.DoubleClickListener;
import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.sms_alert.SmsAlertActivity;

/** The overlay screen's buttons: emergency call, ICE profile, SMS alert (each on a double tap) and unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenOverlayActivityTest {

    private Application app;
    private LockscreenOverlayActivity activity;

    /** The activity is not made visible: the unlock button's endless wave animation would keep drawing. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new AppSettings(app).defaultPrefs.edit().putString("app.medicalid.prefs.EMERGENCY_NUMBER", "911").apply();
        // The keyguard is reported locked before the activity is built.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // The activity is created, started and resumed but not made visible.
        activity = Robolectric.buildActivity(LockscreenOverlayActivity.class).create().start().resume().get();
    }

    /**
     * Clicks the button twice, asserting that the first click starts nothing, and returns whatever
     * the second click started.
     */
    private Intent doubleTap(int id) {
        View button = activity.findViewById(id);
        button.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        button.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theButtonsCallShowTheProfileSendTheAlertAndUnlock() {
        assertEquals(activity.getString(R.string.default_lockscreen_overlay_ice_button_label),
                ((TextView) activity.findViewById(R.id.textview_ice_button)).getText().toString());

        Intent call = doubleTap(R.id.linearlayout_emergency_call_button);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());

        // The ICE and alert buttons follow the same two-tap rule as the call button.
        assertEquals(LockscreenActivity.class.getName(), doubleTap(R.id.linearlayout_ice_button).getComponent().getClassName());
        assertEquals(SmsAlertActivity.class.getName(), doubleTap(R.id.linearlayout_send_alert_button).getComponent().getClassName());

        activity.findViewById(R.id.imageview_unlock_button).performClick();
        // The unlock button needs a single tap and ends the overlay.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsTurnedOffInTheSettingsAreHidden() {
        // The settings are written before a second activity is built, because the one from setUp
        // was created under the defaults.
        new AppSettings(app).defaultPrefs.edit()
                .putBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON", false)
                .putBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON", false)
                .putBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_DIGITAL_CLOCK", false).apply();
        activity = Robolectric.buildActivity(LockscreenOverlayActivity.class).create().start().resume().get();

        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_send_alert_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.framelayout_unlock_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textclock_time).getVisibility());
        // The ICE button has no such setting here and stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_ice_button).getVisibility());
    }

    /** The wave animation keeps drawing while the clock moves, so each pending 2 s reset is run by hand. */
    @Test
    public void singleTapsSecondsApartCallNobody() {
        View button = activity.findViewById(R.id.linearlayout_emergency_call_button);
        // The click listener is a DoubleClickListener, so its handler and pending reset runnable
        // can be reached directly.
        DoubleClickListener call = (DoubleClickListener) shadowOf(button).getOnClickListener();
        for (int i = 0; i < 3; i++) {
            button.performClick();
            Runnable reset = call.resetRunnable;
            // After each tap any pending reset is removed and run at once, standing for two
            // seconds without a second tap, so the next tap counts as a first tap again; three
            // such taps start nothing.
            if (reset != null && call.handler.hasCallbacks(reset)) {
                call.handler.removeCallbacks(reset);
                reset.run();
            }
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
