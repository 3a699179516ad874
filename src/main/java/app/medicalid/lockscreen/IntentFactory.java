package app.medicalid.lockscreen;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.lockscreen.activities.LockscreenActivity;
import app.medicalid.security.SecurityGuardActivity;
import app.medicalid.widgets.LockscreenWidgetProvider;

/**
 * Builds the views of the lock-screen widget, and the intents that open the app's screens from a
 * service or a receiver. Each widget button sends LockscreenWidgetProvider the action it handles:
 * ACTION_SHOW_PROFILE, ACTION_CALL_EMERGENCIES (with EXTRA_EMERGENCY_NUMBER) and
 * ACTION_TRIGGER_ALERT.
 */
public final class IntentFactory {

    /** Where the medical ID is opened from. */
    public enum LockscreenMode {
        NOTIFICATION
    }

    private IntentFactory() {
    }

    /** Opens the screen in a new task, as callers are services and receivers. */
    public static Intent createIntent(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens the medical ID screen. */
    public static Intent createIntent(Context context, LockscreenMode mode) {
        return createIntent(context, LockscreenActivity.class);
    }

    /** With a read access code set, the intent opens through the keypad that asks for it. */
    public static Intent secureIntent(Context context, Intent intent) {
        String code = new AppSettings(context).getSecurityReadAccessCode();
        if (code == null || code.trim().isEmpty()) {
            return intent;
        }
        return SecurityGuardActivity.newIntent(context, SecurityGuardActivity.AccessLevel.READ, intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
