/*
 * Drives a lockscreen widget by dispatching on the intent action: updates rebuild the views from
 * IntentFactory, ACTION_SHOW_PROFILE shows the Medical ID only on a second tap within two seconds,
 * ACTION_CALL_EMERGENCIES opens the dialer with a number from the extras, and ACTION_TRIGGER_ALERT
 * sends an alert. Tap times are kept in shared preferences so they persist between broadcasts.
 */
package app.medicalid.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.database.AppSettings;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.util.MedicalIdUtils;

/**
 * Widget that shows the profiles on a double tap, triggers an alert and
 * dials an emergency number.
 */
public final class LockscreenWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass first dispatches standard widget actions, so an update broadcast can
        // reach onUpdate and also the switch below.
        super.onReceive(context, intent);

        // A String switch throws NullPointerException when the intent has no action.
        switch (intent.getAction()) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                final AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(context);
                appWidgetManager.updateAppWidget(new ComponentName(context,
                        LockscreenWidgetProvider.class), IntentFactory.buildWidgetViews(context));
                break;

            case "ACTION_SHOW_PROFILE":
                // Show Medical ID profiles when double-tapping the widget.
                AppSettings appSettings = new AppSettings(context);
                long curTime = System.currentTimeMillis();
                long lastTime = appSettings.defaultPrefs.getLong(
                        "app.medicalid.prefs.LOCKSCREEN_WIDGET_LAST_TAP_TIMESTAMP", 0);
                // Taps at 10000 and 11500 ms differ by 1500, below 2000, so the second shows
                // profiles; with the stored default of 0, a first tap does not qualify.
                if (curTime - lastTime < 2000L) {
                    MedicalIdUtils.showMedicalId(context, appSettings);
                }
                // Written on every tap, including one that opened the profiles, so a third quick
                // tap counts as another double tap.
                appSettings.defaultPrefs.edit().putLong(
                        "app.medicalid.prefs.LOCKSCREEN_WIDGET_LAST_TAP_TIMESTAMP", curTime).apply();
                break;

            case "ACTION_CALL_EMERGENCIES":
                Bundle extras = intent.getExtras();
                String number = extras.getString("EXTRA_EMERGENCY_NUMBER");

                // ACTION_DIAL only fills in the dialer and the user places the call; the new-task
                // flag is needed to start an activity from a receiver's context.
                final Intent callIntent = MedicalIdUtils.createIntent(number,
                        Intent.ACTION_DIAL);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
                break;

            case "ACTION_TRIGGER_ALERT":
                MedicalIdUtils.sendAlert(context, new AppSettings(context));
                break;

            default:
        }
    }

    @Override
    public final void onUpdate(Context context,
            AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ComponentName updates every widget of this provider, so appWidgetIds is not
        // consulted.
        appWidgetManager.updateAppWidget(new ComponentName(context,
                LockscreenWidgetProvider.class), IntentFactory.buildWidgetViews(context));
    }
}
