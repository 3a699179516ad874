/*
 * Sets up a device state in which the widget should appear, then drives the accessibility service
 * through broadcasts, accessibility events and touch input. It inspects the screen receiver's
 * overlay view, the activities started and the two preference stores. Each test changes the
 * shadowed system state or a preference before sending the broadcast that should react to it.
 * Preferences are written and read under the same keys the service uses, so mode,
 * hide-on-screen-off and saved positions are set or checked directly.
 */
package app.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.lockscreen.AccessibilityService;

/**
 * Drives the lock-screen widget through the accessibility service's receivers: shown on screen-on
 * while locked, hidden by unlock, screen-off, a ringing call, an alarm or an exempt app in front.
 */
@RunWith(RobolectricTestRunner.class)
public class LockscreenWidgetTest {

    private Application app;
    private AppSettings settings;
    private AccessibilityService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
        // The device is marked provisioned, the screen interactive and the keyguard locked
        // (restricted input), the state in which a screen-on shows the widget; tests undo parts of
        // it to check each case.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        // onServiceConnected is called by hand, as the system would after binding, before any
        // broadcast is sent.
        service = Robolectric.setupService(AccessibilityService.class);
        service.onServiceConnected();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast delivers through the main looper; idling it runs the receivers before the
        // caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private void setMode(AppSettings.LockscreenMode mode) {
        // Writes the mode's id under the key the service reads; apply is enough because
        // SharedPreferences updates its in-memory values at once.
        settings.defaultPrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_MODE", mode.id).apply();
    }

    private ViewGroup shown() {
        ViewGroup view = service.screenReceiver.overlayView;
        // A view counts as shown only while attached: null is returned both when no overlay view
        // exists and when one exists but has no parent.
        return view != null && view.getParent() != null ? view : null;
    }

    @Test
    public void screenOnShowsTheStoredMode() {
        setMode(AppSettings.LockscreenMode.BANNER);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(shown().findViewById(R.id.description));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown().getLayoutParams();
        // Banner and icon are added as accessibility overlay windows; the overlay mode instead
        // starts an activity, checked below.
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type);

        // ACTION_USER_PRESENT, sent on unlock, detaches the widget before the next mode is shown.
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shown());

        setMode(AppSettings.LockscreenMode.ICON);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(shown().findViewById(R.id.textview_icon_label1));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));

        setMode(AppSettings.LockscreenMode.OVERLAY);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("app.medicalid.lockscreen.activities.LockscreenOverlayActivity", started.getComponent().getClassName());
    }

    @Test
    public void nothingShowsWhileUnlockedOrDuringACall() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(false);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shown());

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        // Still locked, but an off-hook call keeps the widget from showing at screen-on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shown());
    }

    @Test
    public void screenOffHidesOnlyWhenSet() {
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // With the preference set to false the widget survives screen-off; once the key is
        // removed, the default hides it.
        settings.defaultPrefs.edit().putBoolean("app.medicalid.prefs.LOCKSCREEN_WIDGET_SCREEN_OFF_HIDE", false).apply();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNotNull(shown());

        settings.defaultPrefs.edit().remove("app.medicalid.prefs.LOCKSCREEN_WIDGET_SCREEN_OFF_HIDE").apply();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(shown());
    }

    @Test
    public void aRingingCallHidesTheWidgetUntilIdle() {
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The shadowed call state and the broadcast's EXTRA_STATE are set to agree, whichever of
        // the two the service reads.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(shown());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertNotNull(shown());
    }

    @Test
    public void anAlarmHidesTheWidgetUntilItEnds() {
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The widget stays hidden after the alarm-alert action until a broadcast with the second
        // action string arrives.
        broadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        assertNull(shown());
        broadcast(new Intent("com.changemystyle.gentlewakeup.onDestroy"));
        assertNotNull(shown());
    }

    @Test
    public void aPhoneAppInFrontHidesTheWidgetAndItComesBackAfter() {
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ComponentName dialer = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
        // Makes the component known to the shadowed package manager before the event names it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);

        service.onAccessibilityEvent(windowChanged(dialer));
        ShadowLooper.idleMainLooper();
        assertNull(shown());

        // A later window change of another app, more than 2.5 s after the hide, shows it again.
        service.lastHideTime = System.nanoTime() - 3_000_000_000L;
        service.onAccessibilityEvent(windowChanged(new ComponentName("com.example", "com.example.Main")));
        ShadowLooper.idleMainLooper();
        assertNotNull(shown());
    }

    private static AccessibilityEvent windowChanged(ComponentName component) {
        // Only the event type, package and class are set; that is all the service gets from the
        // event here.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(component.getPackageName());
        event.setClassName(component.getClassName());
        return event;
    }

    @Test
    public void draggingTheBannerMovesItAndKeepsThePosition() {
        setMode(AppSettings.LockscreenMode.BANNER);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        View banner = shown();
        int startY = ((WindowManager.LayoutParams) banner.getLayoutParams()).y;

        // A 60 px downward drag; the banner's y must move by the same amount and be saved in
        // volatilePrefs.
        drag(banner, 0, 60);

        assertEquals(startY + 60, ((WindowManager.LayoutParams) banner.getLayoutParams()).y);
        assertEquals(startY + 60, settings.volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_Y", -1));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // After unlock and a new screen-on, the banner reappears at the saved y.
        assertEquals(startY + 60, ((WindowManager.LayoutParams) shown().getLayoutParams()).y);
    }

    @Test
    public void draggingTheIconMovesItAndKeepsThePosition() {
        setMode(AppSettings.LockscreenMode.ICON);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        View icon = shown();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        int startX = params.x;
        int startY = params.y;

        // The icon moves on both axes, x by 40 and y by 80; both are saved and reused at the next
        // screen-on.
        drag(icon, 40, 80);

        assertEquals(startX + 40, settings.volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_X", -1));
        assertEquals(startY + 80, settings.volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", -1));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        params = (WindowManager.LayoutParams) shown().getLayoutParams();
        assertEquals(startX + 40, params.x);
        assertEquals(startY + 80, params.y);
    }

    @Test
    public void aDoubleTapOnTheBannerOrIconOpensTheMedicalId() {
        for (AppSettings.LockscreenMode mode : new AppSettings.LockscreenMode[]{AppSettings.LockscreenMode.BANNER, AppSettings.LockscreenMode.ICON}) {
            setMode(mode);
            broadcast(new Intent(Intent.ACTION_SCREEN_ON));
            View widget = shown();
            // One click starts nothing; the second counts as a double tap, starts
            // LockscreenActivity and sets the widget to GONE.
            widget.performClick();
            assertNull(shadowOf(app).getNextStartedActivity());
            widget.performClick();

            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("app.medicalid.lockscreen.activities.LockscreenActivity", started.getComponent().getClassName());
            assertEquals(View.GONE, widget.getVisibility());
            broadcast(new Intent(Intent.ACTION_USER_PRESENT));
            // Clearing volatilePrefs keeps anything stored during the banner pass out of the icon
            // pass.
            settings.volatilePrefs.edit().clear().apply();
        }
    }

    /**
     * Sends a down at (100, 100), then a move and an up at (100 + dx, 100 + dy), 50 ms apart and
     * sharing the down time; dx 40 and dy 80 end at (140, 180).
     */
    private static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }
}
