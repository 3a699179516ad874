/*
 * Drives a resizable home-screen widget whose layout depends on its current size and whose buttons
 * broadcast back to this provider. onUpdate and every resize both funnel into
 * onAppWidgetOptionsChanged, which counts rows and columns, picks a registry entry, and attaches
 * pending intents for showing the profile and for the entry's alert or emergency-call action.
 * onReceive maps those broadcasts to actions and passes each through runThrottled. runThrottled
 * keeps per-action tap times in a private preferences file, so a button acts only on a quick
 * second tap.
 */
package app.medicalid.widgets;

import static app.widget.WidgetRegistry.widgets;

import app.medicalid.util.MedicalIdUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import app.medicalid.R;

import app.database.AppSettings;
import app.avatar.EmergencyNumbers;
import app.widget.WidgetRegistry.WidgetInfo;

import com.google.common.base.Function;

import timber.log.Timber;

public final class HomescreenWidgetProvider extends AppWidgetProvider {

    private static final String ACTION_SHOW_PROFILE = "ACTION_SHOW_PROFILE";
    private static final String ACTION_TRIGGER_ALERT = "ACTION_TRIGGER_ALERT";
    private static final String ACTION_CALL_EMERGENCIES = "ACTION_CALL_EMERGENCIES";

    private static final String EXTRA_EMERGENCY_NUMBER = "EXTRA_EMERGENCY_NUMBER";

    /*
     * Runs the action only when the same key was tapped less than 2.3 seconds before, so a
     * widget button needs two taps in quick succession. Every tap stores its timestamp.
     */
    public final void runThrottled(Context context, String key, Function<Context, Void> action) {
        SharedPreferences nonPrivate = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences volatilePrivate = context.getSharedPreferences("volatile", Context.MODE_PRIVATE);
        // Defaults to 0, so the very first tap on a button never runs its action.
        long lastRunTimestamp = volatilePrivate.getLong(key, 0L);
        long currentTimestamp = System.currentTimeMillis();

        if (currentTimestamp - lastRunTimestamp < 2300) {
            action.apply(context);
        }
        // Taps at 10000 and 11500 ms differ by 1500, so the action runs. A third tap at 12000 runs
        // it again, because every tap replaces the stored time whether or not the action ran.
        volatilePrivate.edit().putLong(key, currentTimestamp).apply();
    }
    /* **
     * Whenever the widget is resized, determine the number of rows and columns so we can properly
     * choose which layout to render in the screen.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Options are read straight from the manager, so the newOptions argument has no effect on
        // the layout chosen.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Each loop finds the smallest n ≥ 2 with 70n − 30 ≥ size, then steps back one. For
        // example, a height of 250 passes 110 and 180 but not 250, stopping at 4 and giving 3
        // rows. A height of 110 or less gives 1.
        int rowSize = 2;
        while ((70 * rowSize - 30) < maxHeight) {
            rowSize++;
        }
        rowSize--;
        int columnSize = 2;
        while ((70 * columnSize - 30) < maxWidth) {
            columnSize++;
        }
        columnSize--;
        String packageName = context.getPackageName();

        Timber.d("rowSize=%d, columnSize=%d", rowSize, columnSize);
        // One column, or two columns by one row, uses entry 0, and two columns by more rows uses
        // entry 1. Three or four columns by one row uses entry 2, and any other one- or two-row
        // size uses entry 3. Larger sizes use entry 4 for exactly three rows and entry 5 beyond
        // that.
        WidgetInfo widgetInfo;
        if (columnSize == 1) {
            widgetInfo = widgets[0];
        }
        else if (columnSize == 2) {
            widgetInfo = rowSize == 1 ? widgets[0] : widgets[1];
        }
        else if ((columnSize == 3 || columnSize == 4) && rowSize == 1) {
            widgetInfo = widgets[2];
        }
        else if (rowSize == 1 || rowSize == 2) {
            widgetInfo = widgets[3];
        }
        else {
            widgetInfo = rowSize == 3 ? widgets[4] : widgets[5];
        }

        int layoutId = widgetInfo.layoutRes;
        RemoteViews views = new RemoteViews(packageName, layoutId);
        views.setTextViewText(R.id.textview_ice_button, context.getString(widgetInfo.descriptionRes));

        Intent showProfileIntent = new Intent(context, HomescreenWidgetProvider.class);
        showProfileIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        showProfileIntent.setAction(ACTION_SHOW_PROFILE);
        // Request code 0 is shared with the alert intent below, but the two differ in action, so
        // they stay separate PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier match, so
        // new extras take effect.
        PendingIntent profilePendingIntent = PendingIntent.getBroadcast(context, 0, showProfileIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Either failed check removes the emergency-call button from the layout.
        if (!MedicalIdUtils.canPlaceCalls(context) || !MedicalIdUtils.isEmergencyCallButtonEnabled(context)) {
            views.removeAllViews(R.id.linearlayout_emergency_call_button);
        }

        // Add the intents
        views.setOnClickPendingIntent(R.id.linearlayout_ice_button, profilePendingIntent);

        String intentAction = null;
        Intent sendAlertIntent = new Intent(context, HomescreenWidgetProvider.class);
        switch (widgetInfo.action) {
            case SEND_SMS_ALERT:
                intentAction = ACTION_TRIGGER_ALERT;
                break;
            case CALL_EMERGENCY_NUMBER: {
                // Get the default emergency number to pass to CALL_EMERGENCY_NUMBER action
                SharedPreferences nonPrivate = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences volatilePrivate = context.getSharedPreferences("volatile", Context.MODE_PRIVATE);
                String defaultNumber = EmergencyNumbers.getEmergencyNumber(context);
                // A stored number wins. When none is stored or it is empty, the number from
                // EmergencyNumbers is used.
                String emergencyNumber = nonPrivate.getString("app.medicalid.prefs.EMERGENCY_NUMBER", defaultNumber);
                if (emergencyNumber == null || emergencyNumber.isEmpty()) {
                    emergencyNumber = defaultNumber;
                }
                // The number travels as a broadcast extra, so a tap dials the value that was
                // current when the layout was last built.
                sendAlertIntent.putExtra(EXTRA_EMERGENCY_NUMBER, emergencyNumber);
                intentAction = ACTION_CALL_EMERGENCIES;
                break;
            }
        }

        sendAlertIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        sendAlertIntent.setAction(intentAction);
        PendingIntent alertPendingIntent = PendingIntent.getBroadcast(context, 0, sendAlertIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.linearlayout_send_alert_button, alertPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes standard widget broadcasts, such as updates and resizes, to
        // onUpdate and onAppWidgetOptionsChanged. Those actions then reach the default branch
        // below and return.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Each action has its own tap timestamp key.
        String executionTimeParameterKey = null;
        Function<Context, Void> action1 = null;
        switch (action) {
            case ACTION_TRIGGER_ALERT:
                executionTimeParameterKey = "app.medicalid.prefs.HOMESCREEN_WIDGET_ACTION_ALERT_LAST_TAP_TIMESTAMP";
                action1 = (c) -> {
                    MedicalIdUtils.sendAlert(c, new AppSettings(c));
                    return null;
                };
                break;
            case ACTION_SHOW_PROFILE:
                executionTimeParameterKey = "app.medicalid.prefs.HOMESCREEN_WIDGET_ACTION_SHOW_PROFILE_LAST_TAP_TIMESTAMP";
                action1 = (c) -> {
                    MedicalIdUtils.showMedicalId(c, new AppSettings(c));
                    return null;
                };
                break;
            case ACTION_CALL_EMERGENCIES:
                // This key is separate from the alert key, so only two call taps start the dial.
                executionTimeParameterKey = "app.medicalid.prefs.HOMESCREEN_WIDGET_ACTION_CALL_LAST_TAP_TIMESTAMP";
                action1 = (c) -> {
                    // Read when the throttled action runs, from the intent of the tap that passed
                    // the time check.
                    String emergencyNumber = intent.getExtras().getString(EXTRA_EMERGENCY_NUMBER);
                    Intent emergencyIntent = MedicalIdUtils.createIntent(emergencyNumber, Intent.ACTION_DIAL);
                    emergencyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(emergencyIntent);
                    return null;
                };
                break;
            default:
                return;
        }

        runThrottled(context, executionTimeParameterKey, action1);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget instance is re-rendered through the resize path, so layout choice and intent
        // wiring live in one place.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        }
    }
}
