/*
 * Robolectric tests for two services: a job service that starts the service whose class name is
 * carried in the job extras, and an intent service that opens the medical ID when the display
 * action is tapped twice. Each test reads started services or activities off the application
 * shadow. Reading an entry removes it from that queue, so every assertNull checks that nothing
 * more was started since the last read. The last check shows that a stored read access code sends
 * the opening through the security keypad.
 */
package app.medicalid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import app.medicalid.security.SecurityGuardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OlderServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds job parameters that carry only job id 1 and an extras bundle; passing null leaves
     * SERVICE_CLASS_EXTRA out, so the missing-extra path can be tested.
     */
    private static android.app.job.JobParameters job(String serviceClass) {
        PersistableBundle extras = new PersistableBundle();
        if (serviceClass != null) extras.putString("SERVICE_CLASS_EXTRA", serviceClass);
        return new android.app.job.JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void jobStartsTheServiceItNames() {
        ServiceStarterJobService jobService = Robolectric.setupService(ServiceStarterJobService.class);

        // onStartJob returns false even when it starts a service, meaning the job keeps no work
        // running after it returns.
        assertFalse(jobService.onStartJob(job(ProfileOpenerService.class.getName())));
        assertEquals(ProfileOpenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // An unknown class or a missing extra starts nothing
        assertFalse(jobService.onStartJob(job("app.medicalid.NoSuchService")));
        assertFalse(jobService.onStartJob(job(null)));
        // The earlier started service was already taken off the queue, so null here means neither
        // the unknown class nor the missing extra started anything.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationDoubleTapOpensTheMedicalId() {
        ProfileOpenerService service = Robolectric.buildIntentService(ProfileOpenerService.class).create().get();
        Intent tap = new Intent(app, ProfileOpenerService.class).setAction(ProfileOpenerService.ACTION_DISPLAY_PROFILES);

        // One tap alone opens nothing; an activity appears only after a second call with the same
        // action on the same service instance, so the service keeps tap state between calls.
        service.onHandleIntent(tap);
        assertNull(shadowOf(app).getNextStartedActivity());

        service.onHandleIntent(tap);
        assertEquals("app.medicalid.lockscreen.activities.LockscreenActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Another action does nothing
        service.onHandleIntent(new Intent("other"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a read access code set, the medical ID opens behind the keypad that asks for it
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("app.medicalid.prefs.SECURITY_READ_ACCESS_CODE", "1234").commit();
        service.onHandleIntent(tap);
        Intent guard = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityGuardActivity.class.getName(), guard.getComponent().getClassName());
        // The guard gets READ as a serializable extra, so it asks for the read code stored just
        // above.
        assertEquals(SecurityGuardActivity.AccessLevel.READ, guard.getSerializableExtra(SecurityGuardActivity.EXTRA_ACCESS_LEVEL));
    }
}
