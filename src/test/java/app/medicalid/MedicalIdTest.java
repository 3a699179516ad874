/*
 * Checks behaviour set up by the MedicalId application: warning-level Timber lines end up in files
 * under the Firebase app's files directory while info lines do not, and contact numbers are stored
 * as JSON with nulls written out.
 */
package app.medicalid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class MedicalIdTest {

    /**
     * Searches every file under dir, recursing into subdirectories, for text; ISO-8859-1 maps each
     * byte to one character, so binary files scan without decoding errors. A missing directory
     * yields false.
     */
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
        // FirebaseApp is static: it keeps the context of the first test that started it
        File dir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
        // Waits up to 50 rounds of 100 ms, about 5 s, idling the main looper each round, for the
        // warning to appear; the info check runs only after that.
        for (int i = 0; i < 50 && !logged(dir, "warn-line-kept"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(logged(dir, "warn-line-kept"));
        assertTrue(!logged(dir, "info-line-dropped"));
    }

    @Test
    public void installedJsonMapperKeepsContactNumbersAndWritesNulls() {
        ArrayList<ContactNumber> numbers = new ArrayList<>(List.of(new ContactNumber("112", null)));
        ContactSpan span = new ContactSpan().setNumbers(numbers);

        // A null type is written as JSON null rather than left out, and reading the column back
        // gives an equal list.
        assertEquals("[{\"number\":\"112\",\"type\":null}]", span.get(ContactSpan.numbers));
        assertEquals(numbers, span.getNumbers());
    }
}
