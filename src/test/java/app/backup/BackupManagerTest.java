/*
 * Checks that restoring a backup written under an older schema ends with its data migrated. The
 * test reopens the shared database singleton, writes rows through it, and drives BackupManager's
 * create, read-metadata and restore calls against the same Robolectric application, so the backup
 * and the live database are the same file.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.database.AppDatabase;
import app.medicalid.db.Profile;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    private Application app;
    private BackupManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static singleton can outlive a test, so any open instance is closed and cleared;
        // getInstance then opens one bound to this test's application.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
        }
        AppDatabase.instance = null;
        manager = new BackupManager(app);
    }

    private static Profile profile(boolean organDonor, int organDonation) {
        Profile profile = new Profile();
        profile.set(Profile.firstName, "Ada");
        profile.set(Profile.organDonor, organDonor);
        profile.set(Profile.organDonation, organDonation);
        return profile;
    }

    /**
     * Reads organDonation from the first Profile row, failing if there is none; the finally block
     * closes the cursor even when the assertion throws.
     */
    private Integer storedOrganDonation() {
        SquidCursor<Profile> cursor = AppDatabase.getInstance(app)
                .query(Profile.class, Query.select(Profile.organDonation));
        try {
            assertTrue(cursor.moveToNext());
            return cursor.get(Profile.organDonation);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void anOldSchemaBackupIsMigratedAfterItsDatabaseIsRestored() throws Exception {
        AppDatabase.getInstance(app).persist(profile(true, 0));
        File backup = manager.createBackup(false);
        // A backup whose metadata has no schema version (written before version 4)
        String metadata = "creation_timestamp=1\ndevice_model=Old phone\nis_manual=false\n";
        // Properties files are read as ISO 8859-1, so the replacement entry is encoded the same
        // way.
        ZipUtil.replaceEntry(backup, "metadata.properties", metadata.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(-1, manager.readMetadata(backup).databaseSchemaVersion);

        // The backup holds Ada as (true, 0); replacing her with (false, 2) lets the result tell
        // the cases apart: 2 means nothing was restored, 0 means the row came back unmigrated, 1
        // means it was restored and then migrated.
        AppDatabase.getInstance(app).deleteWhere(Profile.class, Profile.firstName.eq("Ada"));
        AppDatabase.getInstance(app).persist(profile(false, 2));

        manager.restoreBackup(app, backup);

        assertEquals(Integer.valueOf(1), storedOrganDonation());
    }
}
