/*
 * Starts the lockscreen manager again after a boot or an app update, but only if the lockscreen
 * setting is enabled. For the package-replaced, boot, locked-boot and both quickboot actions, it
 * calls LockscreenManagerLauncher.launch. It also schedules a recurring job for
 * LockscreenManagerJobService, which launches the manager each time the job runs. Any other action
 * starts nothing and is reported to com.crashlytics.android.a_2.a.
 */
package app.medicalid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.medicalid.db.AppSettings;
import app.medicalid.lockscreen.LockscreenManagerLauncher;
import app.medicalid.lockscreen.services.LockscreenManagerJobService;
import app.medicalid.util.JobUtils;

import b.a.a_2;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class ServiceStartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        a_2.b("ServiceStartupReceiver");
        switch (intent.getAction()) {
            case "android.intent.action.MY_PACKAGE_REPLACED":
            case "android.intent.action.BOOT_COMPLETED":
            case "android.intent.action.LOCKED_BOOT_COMPLETED":
            // Both quickboot action spellings fall through to the same handling as a normal boot.
            case "android.intent.action.QUICKBOOT_POWERON":
            case "com.htc.intent.action.QUICKBOOT_POWERON":
                // With the lockscreen disabled, nothing is launched or scheduled, and no report is
                // made.
                if (new AppSettings(ctx).isLockscreenEnabled()) {
                    LockscreenManagerLauncher.launch(ctx);

                    // Also set a recurring job to get the LockscreenManagerService restarted if it
                    // has been killed.
                    FirebaseJobDispatcher dispatcher = JobUtils.getDispatcher(ctx);
                    // The recurring job targets LockscreenManagerJobService with Trigger.a(30, 90)
                    // and RetryStrategy.b, and is submitted through JobUtils.schedule.
                    Job.Builder builder = dispatcher.a()
                            .a(LockscreenManagerJobService.class);
                    builder.b = "LOCKSCREEN_MANAGER_RECURRENT_JOB_ID";
                    builder.g = true;
                    builder.d = 2;
                    builder.c = Trigger.a(
                            30,
                            90);
                    builder.e = RetryStrategy.b;
                    Job job = builder.j();
                    JobUtils.schedule(dispatcher, job);
                    a_2.b("Lockscreen manager recurrent Job submitted");
                }
                break;
            default:
                // An unexpected action is not acted on; its string goes both to a_2.b and to the
                // crash reporter call below.
                a_2.b("Receiver invoked with unknown action: %s", intent.getAction());
                com.crashlytics.android.a_2.a("Receiver invoked with unknown action: " + intent.getAction());
        }
    }

}
