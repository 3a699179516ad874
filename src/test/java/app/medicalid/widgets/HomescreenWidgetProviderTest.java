/*
 * Tests HomescreenWidgetProvider with Robolectric. widget() places a widget, hands the provider a
 * minimum size and returns the view it publishes, so the tests can check which layout each size
 * gets. The tap tests click the widget's buttons, or deliver the call broadcast directly, then
 * read the next started activity to tell a single tap from a double tap.
 */
package app.medicalid.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import app.medicalid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class HomescreenWidgetProviderTest {

    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fetched per test because Robolectric creates a new Application for each one.
        manager = AppWidgetManager.getInstance(app);
    }

    private View widget(int widthDp, int heightDp) {
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // Each call places a new widget with its own id, so one test can check several sizes.
        int id = shadow.createWidget(HomescreenWidgetProvider.class, R.layout.homescreen_widget_icon);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, options);
        // The provider's callback is invoked directly with the same options, and the view read
        // back afterwards is the one it published for this id.
        shadow.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, manager, id, options);
        return shadow.getViewFor(id);
    }

    private static boolean hasClock(View view) {
        // Depth-first search for a TextClock anywhere in the view tree.
        if (view instanceof TextClock) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasClock(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String iceText(View view) {
        return ((TextView) view.findViewById(R.id.textview_ice_button)).getText().toString();
    }

    private void tap(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksItsLayoutFromItsSize() {
        // Sizes are in dp. 110×110 gets the short text and no alert button, 250×110 a horizontal
        // ice button, 250×250 the alert button but no clock, and 250×320 the clock as well.
        View small = widget(110, 110);
        assertEquals(app.getString(R.string.lockscreen_widget_1_description), iceText(small));
        assertNull(small.findViewById(R.id.linearlayout_send_alert_button));

        View wide = widget(250, 110);
        assertEquals(app.getString(R.string.homescreen_widget_icon_short_description), iceText(wide));
        assertEquals(LinearLayout.HORIZONTAL,
                ((LinearLayout) wide.findViewById(R.id.linearlayout_ice_button)).getOrientation());

        View large = widget(250, 250);
        assertEquals(app.getString(R.string.notification_default_content), iceText(large));
        assertNotNull(large.findViewById(R.id.linearlayout_send_alert_button));
        assertEquals(false, hasClock(large));

        View tall = widget(250, 320);
        assertNotNull(tall.findViewById(R.id.linearlayout_send_alert_button));
        assertEquals(true, hasClock(tall));
    }

    @Test
    public void aDoubleTapOnIceShowsTheProfileAndASingleTapDoesNot() throws InterruptedException {
        View ice = widget(110, 110).findViewById(R.id.linearlayout_ice_button);
        // The first tap starts nothing. After 2.5 s of real time the next tap counts as a first
        // tap again, and only the immediate third tap completes a double tap.
        tap(ice);
        assertNull(shadowOf(app).getNextStartedActivity());

        // a second tap 2.5 s later is again a single tap
        Thread.sleep(2500);
        tap(ice);
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(ice);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("app.medicalid.lockscreen.activities.LockscreenActivity", started.getComponent().getClassName());
    }

    @Test
    public void aDoubleTapOnAlertStartsTheSmsAlert() {
        View alert = widget(250, 250).findViewById(R.id.linearlayout_send_alert_button);
        // The alert button also needs a second tap before SmsAlertActivity starts.
        tap(alert);
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(alert);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("app.medicalid.sms_alert.SmsAlertActivity", started.getComponent().getClassName());
    }

    @Test
    public void aDoubleTapOnCallDialsTheEmergencyNumber() {
        Intent call = new Intent(app, HomescreenWidgetProvider.class)
                .setAction("ACTION_CALL_EMERGENCIES")
                .putExtra("EXTRA_EMERGENCY_NUMBER", "112");
        // Two separate provider instances receive the two broadcasts, so the count that makes the
        // second one dial is kept outside the provider object.
        new HomescreenWidgetProvider().onReceive(app, call);
        assertNull(shadowOf(app).getNextStartedActivity());
        new HomescreenWidgetProvider().onReceive(app, call);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());

        // the alert counts its own taps: one alert tap right after the call taps starts nothing
        tap(widget(250, 250).findViewById(R.id.linearlayout_send_alert_button));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
