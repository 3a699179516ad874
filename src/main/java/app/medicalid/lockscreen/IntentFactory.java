package app.medicalid.lockscreen;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.widgets.LockscreenWidgetProvider;

/**
 * Builds the views of the lock-screen widget. Each button sends LockscreenWidgetProvider the
 * action it handles: ACTION_SHOW_PROFILE, ACTION_CALL_EMERGENCIES (with EXTRA_EMERGENCY_NUMBER)
 * and ACTION_TRIGGER_ALERT.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    public static RemoteViews buildWidgetViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lockscreen_widget_provider);
        views.setOnClickPendingIntent(R.id.linearlayout_ice_button,
                widgetBroadcast(context, new Intent("ACTION_SHOW_PROFILE")));
        Intent callIntent = new Intent("ACTION_CALL_EMERGENCIES");
        callIntent.putExtra("EXTRA_EMERGENCY_NUMBER", new AppSettings(context).getEmergencyNumber());
        views.setOnClickPendingIntent(R.id.linearlayout_emergency_call_button,
                widgetBroadcast(context, callIntent));
        views.setOnClickPendingIntent(R.id.linearlayout_send_alert_button,
                widgetBroadcast(context, new Intent("ACTION_TRIGGER_ALERT")));
        return views;
    }

    private static PendingIntent widgetBroadcast(Context context, Intent intent) {
        intent.setClass(context, LockscreenWidgetProvider.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
