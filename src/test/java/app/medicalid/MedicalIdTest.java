package app.medicalid;

import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class MedicalIdTest {

    private static boolean logged(File dir, String text) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return false;
        for (File file : files) {
            if (file.isDirectory() ? logged(file, text)
                    : new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void warningsReachCrashlyticsAndInfoDoesNot() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MedicalId);
        FirebaseCrashlytics.getInstance();
        Timber.i("info-line-dropped");
        Timber.w("warn-line-kept");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 0; i < 50 && !logged(dir, "warn-line-kept"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(logged(dir, "warn-line-kept"));
        assertTrue(!logged(dir, "info-line-dropped"));
    }
}
