// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, not served by the
// registry): a job service run by Android's own JobScheduler, handing each job on to the
// dispatcher-style callbacks the app overrides.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    /** Return true while work for the job goes on in the background. */
    public abstract boolean onStartJob(JobParameters job);

    /** Return true to have the job retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
