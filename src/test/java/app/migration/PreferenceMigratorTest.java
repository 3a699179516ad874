/*
 * Checks PremiumViewModel.checkFreeStatus against a free app built from FreeAppProvider and an
 * installed package entry. setUp registers the provider under the free app's authority, lists the
 * package app.medicalid.free and serves a three-byte photo. The first test calls the check twice
 * and expects every kind of row exactly once, the typed preferences, the photo file and the
 * completion flag. The second test removes the package and expects only a profile count, delivered
 * through LiveData. tearDown closes the shared AppDatabase instance the tests used.
 */
package app.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.db.Widget;
import app.premium.PremiumViewModel;

import com.google.common.io.Files;
import com.yahoo.squidb.sql.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

/** With the free app installed, its preferences, rows and photos are copied over once. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceMigratorTest {

    /** The free app's provider, as the migration reads it. */
    public static class FreeAppProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor;
            // The table is picked by the uri's last path segment; an unknown segment gets null
            // rather than an empty cursor.
            switch (uri.getLastPathSegment()) {
                case "sharedpreferences":
                    // Every value is text, with a type code per row; the assertions expect "112"
                    // back as the emergency number, "false" as the boolean false and "2" as
                    // LockscreenMode.BANNER.
                    cursor = new MatrixCursor(new String[]{"sharedPreferencesKey", "sharedPreferencesValue",
                            "sharedPreferencesType"});
                    cursor.addRow(new Object[]{"app.medicalid.prefs.EMERGENCY_NUMBER", "112", 4});
                    cursor.addRow(new Object[]{"app.medicalid.prefs.AUTO_LINKS", "false", 0});
                    cursor.addRow(new Object[]{"app.medicalid.prefs.LOCKSCREEN_MODE", "2", 2});
                    return cursor;
                case "profiles":
                    // photoFilename names the stream registered in setUp under this provider's
                    // authority; the test expects it copied to ann.jpg in the Pictures folder, and
                    // organDonation kept as 2.
                    cursor = new MatrixCursor(new String[]{"rowid", "firstName", "photoFilename", "organDonation"});
                    cursor.addRow(new Object[]{1, "Ann", "ann.jpg", 2});
                    return cursor;
                case "emergencycontacts":
                    cursor = new MatrixCursor(new String[]{"rowid", "name", "numbers"});
                    // numbers is a JSON array of strings, expected back as a one-element list of
                    // numbers.
                    cursor.addRow(new Object[]{1, "Dan", "[\"555 1234\"]"});
                    return cursor;
                case "contactspans":
                    cursor = new MatrixCursor(new String[]{"rowid", "name", "profileId", "numbers"});
                    // Here numbers holds objects with number and type, expected back as one
                    // ContactNumber, and profileId 1 matches Ann's rowid.
                    cursor.addRow(new Object[]{1, "Eve", 1, "[{\"number\":\"555 9876\",\"type\":\"Home\"}]"});
                    return cursor;
                case "widgets":
                    cursor = new MatrixCursor(new String[]{"rowid", "widgetId", "label"});
                    cursor.addRow(new Object[]{1, 42, "Home"});
                    return cursor;
                default:
                    return null;
            }
        }

        /**
         * The tests only query this provider, so these return null or 0 and store nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops any database instance left from an earlier test before the check runs.
        AppDatabase.instance = null;
        Robolectric.setupContentProvider(FreeAppProvider.class, "app.medicalid.free.provider");
        // Listing a package named app.medicalid.free makes the package manager report the free app
        // as installed; the second test deletes it again.
        PackageInfo free = new PackageInfo();
        free.packageName = "app.medicalid.free";
        shadowOf(app.getPackageManager()).installPackage(free);
        // The free app's photo (Robolectric cannot close the descriptor a provider's openFile gives).
        shadowOf(app.getContentResolver()).registerInputStream(
                Uri.parse("content://app.medicalid.free.provider/ann.jpg"), new ByteArrayInputStream(new byte[]{7, 8, 9}));
    }

    @After
    public void tearDown() {
        // Closes the database the test used and clears the shared instance, so the next setUp
        // starts from none.
        AppDatabase.instance.close();
        AppDatabase.instance = null;
    }

    @Test
    public void copiesTheFreeAppsPreferencesRowsAndPhotosOnce() throws Exception {
        AppSettings settings = new AppSettings(app);
        PremiumViewModel viewModel = new PremiumViewModel(app);
        // Two calls with fresh LiveData: the profile and widget counts of 1 below show the second
        // call copies nothing more.
        viewModel.checkFreeStatus(settings, new MutableLiveData<>());
        viewModel.checkFreeStatus(settings, new MutableLiveData<>());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("112", settings.getEmergencyNumber());
        // Read with default true, so a missing key fails as surely as a wrong value.
        assertEquals(false, prefs.getBoolean("app.medicalid.prefs.AUTO_LINKS", true));
        assertEquals(AppSettings.LockscreenMode.BANNER, settings.getLockscreenMode());

        AppDatabase db = AppDatabase.getInstance(app);
        assertEquals(1, db.countAll(Profile.class));
        Profile ann = db.fetchByQuery(Profile.class, Query.select(Profile.allColumns));
        assertEquals("Ann", ann.getFirstName());
        assertEquals(Integer.valueOf(2), ann.get(Profile.organDonation));
        assertEquals(List.of("555 1234"),
                db.fetchByQuery(AlertContact.class, Query.select(AlertContact.allColumns)).getNumbers());
        ContactSpan span = db.fetchByQuery(ContactSpan.class, Query.select(ContactSpan.allColumns));
        assertEquals(List.of(new ContactNumber("555 9876", "Home")), span.getNumbers());
        // The provider's integer 1 comes back as the Long 1.
        assertEquals(Long.valueOf(1), span.get(ContactSpan.profileId));
        assertEquals(1, db.countAll(Widget.class));
        Widget widget = db.fetchByQuery(Widget.class, Query.select(Widget.allColumns));
        assertEquals("Home", widget.get(Widget.label));
        assertEquals(Integer.valueOf(42), widget.get(Widget.widgetId));

        // The photo is looked for in the app's external Pictures folder under the file name from
        // the profile row.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ann.jpg");
        assertArrayEquals(new byte[]{7, 8, 9}, Files.toByteArray(photo));
        // With the free app present the flag must end up true; the second test checks it stays
        // false without it.
        assertEquals(true, settings.isFreeToPaidMigrationCompleted());
    }

    @Test
    public void withoutTheFreeAppNothingIsCopiedAndTheProfilesAreCounted() {
        // The provider stays registered, so only the missing package keeps the check from copying.
        shadowOf(app.getPackageManager()).deletePackage("app.medicalid.free");
        // One empty profile in this app's own database is what the count should report.
        AppDatabase.getInstance(app).persist(new Profile());
        MutableLiveData<Integer> count = new MutableLiveData<>();
        AppSettings settings = new AppSettings(app);
        new PremiumViewModel(app).checkFreeStatus(settings, count);
        // Runs any work queued on the main looper, so a count delivered there is in the LiveData
        // before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(Integer.valueOf(1), count.getValue());
        assertEquals(false, settings.isFreeToPaidMigrationCompleted());
        // The provider still offers a widget row, so no widget here shows nothing was copied.
        assertEquals(0, AppDatabase.getInstance(app).countAll(Widget.class));
    }
}
