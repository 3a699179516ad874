/*
 * Job service whose a(JobParameters) asks LockscreenManagerLauncher to start the lockscreen
 * manager again using the application context; both overrides return false.
 */
package app.medicalid.lockscreen.services;

import app.medicalid.lockscreen.LockscreenManagerLauncher;

import b.a.a_2;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class LockscreenManagerJobService extends JobService {

    @Override
    public final boolean a(JobParameters params) {
        a_2.b("Sending broadcast event for restarting LockscreenManagerService");
        LockscreenManagerLauncher.launch(getApplicationContext());
        return false;
    }

    @Override
    public final boolean a() {
        return false;
    }
}
