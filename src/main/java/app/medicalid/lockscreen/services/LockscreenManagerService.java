/*
 * Service that keeps the lockscreen feature running: it registers one broadcast receiver, chosen
 * by the lockscreen mode configured in settings, for screen-on, unlock and the app's own
 * floating-icon actions. onCreate publishes a foreground notification on Android O and later and
 * starts a HandlerThread that delivers the receiver's broadcasts. On Lollipop and later it also
 * registers a camera availability callback that, in floating-icon mode, sends the add or remove
 * icon broadcasts the receiver listens for. onDestroy releases whatever onCreate registered. When
 * the task is removed, onTaskRemoved schedules a one-time job for ServiceStarterJobService whose
 * extras name this class.
 */
package app.medicalid.lockscreen.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import app.medicalid.R;
import app.medicalid.db.AppSettings;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.lockscreen.receivers.AlarmClockReceiver;
import app.medicalid.lockscreen.receivers.FloatingIconLockscreenReceiver;
import app.medicalid.lockscreen.receivers.LockscreenReceiver;
import app.medicalid.lockscreen.receivers.NotificationLockscreenReceiver;
import app.medicalid.lockscreen.receivers.OverlayLockscreenReceiver;
import app.medicalid.provider.LockscreenContract;
import app.medicalid.services.ServiceStarterJobService;
import app.medicalid.util.DeviceLockChecker;
import app.medicalid.util.JobUtils;

import b.a.a_2;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.os.Build.VERSION_CODES.O;

public class LockscreenManagerService extends Service {

    /**
     * Set true at the start of onCreate and false at the very end of onDestroy, so other code can
     * check whether an instance currently exists.
     */
    public static boolean isRunning = false;

    /**
     * Thread whose looper runs lockscreenReceiver's onReceive away from the main thread; quit in
     * onDestroy.
     */
    private HandlerThread handlerThread;
    /**
     * Stays null when the mode matches none of the switch cases, which is why onDestroy checks it
     * before tearing down.
     */
    private LockscreenReceiver lockscreenReceiver;
    /**
     * Created and registered only in OVERLAY mode; null in every other mode.
     */
    private AlarmClockReceiver alarmClockReceiver;
    /**
     * Assigned only on Lollipop and later; null tells onDestroy there is nothing to unregister.
     */
    private CameraManager.AvailabilityCallback cameraCallback;

    /**
     * Puts every action from AlarmClockReceiver.alarmActions into a single filter, so one
     * registration covers all of them.
     */
    private static IntentFilter buildAlarmClockFilter() {
        IntentFilter alarmClockIntentFilter = new IntentFilter();
        for (String action : AlarmClockReceiver.alarmActions)
            alarmClockIntentFilter.addAction(action);
        return alarmClockIntentFilter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        a_2.b("onCreate");
        isRunning = true;

        // On O and later the service runs in the foreground, which needs a notification channel
        // first; IMPORTANCE_MIN keeps the persistent notification as unobtrusive as possible.
        if (SDK_INT >= O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    "MedicalId",
                    "MedicalId Service",
                    NotificationManager.IMPORTANCE_MIN);
            // Other settings
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);

            Context applicationContext = getApplicationContext();
            String title = null;
            String text = null;
            // Title and text come from columns 0 and 1 of the first row of the notification
            // content provider; if the query returns null or no rows, the values stored in
            // AppSettings are used instead.
            Cursor defaultRecord = applicationContext.getContentResolver().query(
                    LockscreenContract.LockscreenContentUris.NotificationContent.CONTENT_URI,
                    null, null, null, null);
            try {
                if (defaultRecord == null || !defaultRecord.moveToNext()) {
                    AppSettings settings = new AppSettings(applicationContext);
                    title = settings.getNotificationTitle();
                    text = settings.getNotificationText();
                } else {
                    title = defaultRecord.getString(0);
                    text = defaultRecord.getString(1);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a column throws.
                if (defaultRecord != null) {
                    defaultRecord.close();
                }
            }

            // Tapping the notification opens what IntentFactory gives for ACTIVITY mode; request
            // code and flags are both 0.
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(
                    applicationContext,
                    IntentFactory.getActivityIntent(applicationContext,
                            IntentFactory.LockscreenMode.ACTIVITY)), 0);

            // Publish notification to stay alive as a foreground service
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_logo_white_systray_24dp)
                    .setChannelId("MedicalId")
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(intent)
                    .setVisibility(Notification.VISIBILITY_SECRET).build();
            // Id 1 here and id 2 in LockscreenNotificationService keep the two foreground
            // notifications from replacing each other.
            startForeground(1, notification);
        }

        a_2.b("initializing");
        // Read once; the camera callback below captures this final value, so a mode change only
        // takes effect when a new instance runs onCreate.
        final AppSettings.LockscreenMode mode = DeviceLockChecker.getLockscreenMode(getApplicationContext());

        // Receivers registered with this handler have onReceive called on this thread rather than
        // on the main thread.
        handlerThread = new HandlerThread("LockscreenReceiverThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);

        // Each mode registers its own receiver and action set; any other mode registers nothing
        // and leaves lockscreenReceiver null.
        switch (mode) {
            // Overlay is the only mode that also registers the alarm-clock receiver; its
            // lockscreen receiver needs only SCREEN_ON.
            case OVERLAY: {
                // Create new receivers
                alarmClockReceiver = new AlarmClockReceiver();
                registerReceiver(alarmClockReceiver, buildAlarmClockFilter());

                lockscreenReceiver = new OverlayLockscreenReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_ON");
                // Maximum priority places this receiver first among the receivers of an ordered
                // broadcast.
                filter.setPriority(Integer.MAX_VALUE);
                registerReceiver(lockscreenReceiver, filter, null, handler);
                break;
            }
            // Notification mode also watches USER_PRESENT, which the system sends once the user
            // unlocks the device.
            case NOTIFICATION: {
                lockscreenReceiver = new NotificationLockscreenReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.USER_PRESENT");
                filter.setPriority(Integer.MAX_VALUE);
                registerReceiver(lockscreenReceiver, filter, null, handler);
                break;
            }
            // Adds the app's own add and remove floating-icon actions, which the camera callback
            // below broadcasts.
            case FLOATING_ICON: {
                lockscreenReceiver = new FloatingIconLockscreenReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("app.medicalid.ACTION_REMOVE_FLOATING_ICON");
                filter.addAction("app.medicalid.ACTION_ADD_FLOATING_ICON");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.USER_PRESENT");
                filter.setPriority(Integer.MAX_VALUE);
                registerReceiver(lockscreenReceiver, filter, null, handler);
                break;
            }
            default:
                break;
        }
        a_2.b("Receiver registered for handling '%s' mode", mode);

        // Camera availability callbacks exist only from Lollipop; on older versions cameraCallback
        // stays null.
        if (SDK_INT >= LOLLIPOP) {
            cameraCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    a_2.b("Camera detected as available");
                    // A camera becoming available sends ACTION_ADD_FLOATING_ICON, and the
                    // floating-icon receiver registered above receives it; other modes ignore the
                    // event.
                    if (mode == AppSettings.LockscreenMode.FLOATING_ICON) {
                        Intent intent = new Intent("app.medicalid.ACTION_ADD_FLOATING_ICON");
                        getApplicationContext().sendBroadcast(intent);
                    }
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    a_2.b("Camera detected as unavailable");
                    // A camera taken into use sends ACTION_REMOVE_FLOATING_ICON, again only in
                    // floating-icon mode.
                    if (mode == AppSettings.LockscreenMode.FLOATING_ICON) {
                        Intent intent = new Intent("app.medicalid.ACTION_REMOVE_FLOATING_ICON");
                        getApplicationContext().sendBroadcast(intent);
                    }
                }
            };
            ((CameraManager) getSystemService(Context.CAMERA_SERVICE))
                    .registerAvailabilityCallback(cameraCallback, new Handler());
        }

        super.onCreate();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy() {
        a_2.b("onDestroy");
        // true also removes the notification published in onCreate.
        stopForeground(true);

        // Each release is guarded by a null check because onCreate only creates what the mode and
        // SDK level need, and unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (cameraCallback != null) {
            ((CameraManager) getSystemService(Context.CAMERA_SERVICE))
                    .unregisterAvailabilityCallback(cameraCallback);
        }
        if (alarmClockReceiver != null) {
            unregisterReceiver(alarmClockReceiver);
        }
        if (lockscreenReceiver != null) {
            // tearDown gets the application context before the receiver is unregistered.
            lockscreenReceiver.tearDown(getApplicationContext());
            unregisterReceiver(lockscreenReceiver);
        }
        if (handlerThread != null) {
            // Quit after unregistering, so no new broadcasts are queued on a looper that is
            // shutting down; quit discards messages still pending.
            handlerThread.quit();
        }

        super.onDestroy();
        // Cleared only after super.onDestroy returns.
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the start intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        a_2.b("onTaskRemoved");

        // When the user removes the app's task, a one-time job is scheduled for
        // ServiceStarterJobService with this class's canonical name under SERVICE_CLASS_EXTRA and
        // a trigger of Trigger.a(1, 2).
        FirebaseJobDispatcher dispatcher = JobUtils.getDispatcher(getApplicationContext());
        Bundle extras = new Bundle();
        extras.putString("SERVICE_CLASS_EXTRA",
                LockscreenManagerService.class.getCanonicalName());
        Job.Builder builder = dispatcher.a()
                .a(ServiceStarterJobService.class);
        builder.b = "LOCKSCREEN_MANAGER_ONE_TIME_JOB_ID";
        builder.a = extras;
        builder.c = Trigger.a(1, 2);
        Job job = builder.j();
        JobUtils.schedule(dispatcher, job);

        super.onTaskRemoved(rootIntent);
    }

}
