/*
 * Tests the lockscreen widget with Robolectric. placeWidget places a widget and applies the views
 * from IntentFactory.buildWidgetViews to it. The tests then click its buttons and read the
 * activity each click started. The ice button needs a double tap, while the call and alert buttons
 * act on a single tap.
 */
package app.medicalid.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.medicalid.R;
import app.medicalid.lockscreen.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class LockscreenWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private View placeWidget() {
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(app));
        int id = shadow.createWidget(LockscreenWidgetProvider.class, R.layout.lockscreen_widget_provider);
        // Robolectric does not apply updateAppWidget(ComponentName, views), which the provider
        // uses for all its widgets: apply the views it publishes to the placed widget by id
        AppWidgetManager.getInstance(app).updateAppWidget(id, IntentFactory.buildWidgetViews(app));
        return shadow.getViewFor(id);
    }

    private void tap(View widget, int buttonId) {
        widget.findViewById(buttonId).performClick();
        // Idling the main looper runs the work the click posted before the next started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doubleTapOpensTheMedicalId() {
        View widget = placeWidget();

        tap(widget, R.id.linearlayout_ice_button);
        // The first tap only arms the double tap, and the second tap, straight after, opens
        // LockscreenActivity.
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(widget, R.id.linearlayout_ice_button);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("app.medicalid.lockscreen.activities.LockscreenActivity", started.getComponent().getClassName());
    }

    @Test
    public void buttonsDialTheEmergencyNumberAndSendTheAlert() {
        // The default preferences file is named after the package. commit() writes it before
        // placeWidget builds the views, so the call button dials 112.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("app.medicalid.prefs.EMERGENCY_NUMBER", "112").commit();
        View widget = placeWidget();

        tap(widget, R.id.linearlayout_emergency_call_button);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());

        tap(widget, R.id.linearlayout_send_alert_button);
        assertEquals("app.medicalid.sms_alert.SmsAlertActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
