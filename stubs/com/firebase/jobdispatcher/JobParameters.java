// Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher, not served by the
// registry): the parameters of a job run by Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.os.PersistableBundle;

public final class JobParameters {

    private final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }

    /** The extras the job was scheduled with, or null when it has none. */
    public Bundle getExtras() {
        PersistableBundle extras = params.getExtras();
        return extras == null ? null : new Bundle(extras);
    }
}
