/*
 * Runs as a dispatched job whose extras name a service class, starts that service with an explicit
 * Intent and reports the job finished at once, logging a missing name or unknown class instead of
 * throwing.
 */
package app.medicalid.services;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import timber.log.Timber;

/**
 * This {@link JobService} simply starts a service.
 */
public class ServiceStarterJobService extends JobService {
    /* Package */ final static String SERVICE_CLASS_EXTRA = "SERVICE_CLASS_EXTRA";

    @Override
    public final boolean onStopJob(JobParameters params) {
        // Returning false tells the dispatcher not to retry a job that was stopped.
        return false;
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        final Bundle extras = params.getExtras();
        if (extras != null) {
            final String className = extras.getString(SERVICE_CLASS_EXTRA);
            if (className != null) {
                try {
                    startService(new Intent(getApplicationContext(), Class.forName(className)));
                } catch (ClassNotFoundException e) {
                    Timber.e("The service class to start was not found: %s", className);
                    Crashlytics.logException(e);
                }
            } else {
                Timber.d("Missing extra %s", SERVICE_CLASS_EXTRA);
            }
        }

        // False means no work remains running after this method, so the job ends whether or not a
        // service started.
        return false;
    }
}
