/*
 * Foreground service that keeps the notification built by IntentFactory.buildNotification on
 * screen under id 2. On Android O and later it first makes sure the "MedicalIdWidget" channel
 * exists, creating it only once, at maximum importance, with a sound taken from the app's raw
 * resources. It registers no receivers, so onDestroy only removes the notification, and
 * START_STICKY asks the system to recreate the service if it is killed.
 */
package app.medicalid.lockscreen.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.IBinder;

import app.medicalid.R;
import app.medicalid.lockscreen.IntentFactory;

import b.a.a_2;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.O;

public class LockscreenNotificationService extends Service {

    /**
     * True from the start of onCreate until the end of onDestroy.
     */
    public static boolean isRunning = false;

    private static final String CHANNEL_ID = "MedicalIdWidget";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        a_2.b("onCreate");
        isRunning = true;

        if (SDK_INT >= O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Obtain channel
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            // Most channel settings, such as importance and sound, cannot be changed once the
            // channel exists, so an existing channel is reused as is.
            boolean notificationChannelWasCreated = channel != null;

            // Create the channel only if it does not exist yet
            if (!notificationChannelWasCreated) {
                channel = new NotificationChannel(CHANNEL_ID,
                        "MedicalId Widget",
                        NotificationManager.IMPORTANCE_MAX);

                // Other settings
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setBypassDnd(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                channel.setSound(Uri.parse("android.resource://"
                        + getApplicationContext().getPackageName()
                        + "/" + R.raw.medicalid),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                .build());

                notificationManager.createNotificationChannel(channel);
            }
        }

        // Publish notification to stay alive as a foreground service
        Notification notification = IntentFactory.buildNotification(getApplicationContext(),
                CHANNEL_ID);
        // Unlike LockscreenManagerService, this runs on every API level; id 2 keeps it apart from
        // that service's id 1.
        startForeground(2, notification);
        a_2.b("New foreground notification published");

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        a_2.b("onDestroy");
        stopForeground(true);
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        a_2.b("onTaskRemoved");
        // Unlike LockscreenManagerService, nothing is scheduled here when the task is removed.
        super.onTaskRemoved(rootIntent);
    }

}
