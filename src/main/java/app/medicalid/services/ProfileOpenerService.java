package app.medicalid.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.database.AppSettings;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.lockscreen.IntentFactory.LockscreenMode;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * The ProfileOpenerService records each tap on the lockscreen notification.
 * When two taps arrive within a short delay, it considers them to be a double
 * tap and shows the profiles on the lockscreen.
 */
public class ProfileOpenerService extends IntentService {
    /**
     * Maximum gap in milliseconds between two taps for them to count as a double tap.
     */
    private static final long DOUBLE_TAP_DELAY = 2000;

    public static final String ACTION_DISPLAY_PROFILES = "app.medicalid.services.action.DISPLAY_PROFILES";

    public ProfileOpenerService() {
        super(ProfileOpenerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DISPLAY_PROFILES.equals(action)) {
                handleActionDisplayProfiles();
            }
        }
    }

    /**
     * Creates a {@link PendingIntent} that starts this service to display
     * the profiles in the lockscreen.
     *
     * @param context The context.
     *
     * @return The {@link PendingIntent}.
     */
    public static PendingIntent getProfilesPendingIntent(Context context) {
        Intent tapAction = new Intent(context, ProfileOpenerService.class);
        tapAction.setAction(ACTION_DISPLAY_PROFILES);

        // FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same request code and
        // action, so only the newest one stays valid.
        return PendingIntent.getService(context, 7, tapAction,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Displays the profiles in the lockscreen on a double tap.
     */
    private void handleActionDisplayProfiles() {
        final Context context = getApplicationContext();
        AppSettings appSettings = new AppSettings(context);

        // Show Medical ID profiles when double-tapping the notification.
        long curTime = System.currentTimeMillis();
        // A missing timestamp reads as 0, so a first tap never opens the profiles. If the clock
        // moved backwards, the difference is negative and also counts as a double tap.
        long lastTime = appSettings.defaultPrefs.getLong(
                "app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LAST_TAP_TIMESTAMP", 0);
        if (curTime - lastTime < DOUBLE_TAP_DELAY) {
            startActivity(IntentFactory.secureIntent(context,
                    IntentFactory.createIntent(context, LockscreenMode.NOTIFICATION)));
        }
        // Every tap is stored, including one that opened the profiles, so a third quick tap opens
        // them again.
        appSettings.defaultPrefs.edit().putLong(
                "app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LAST_TAP_TIMESTAMP",
                curTime).apply();
    }
}
