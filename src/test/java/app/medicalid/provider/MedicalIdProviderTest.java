/*
 * Checks MedicalIdProvider as another app sees it, through a ContentResolver on the
 * app.medicalid.provider authority. setUp clears the AppDatabase singleton before registering the
 * provider, so queries return the rows the test writes through db, and tearDown closes that
 * database. The first test stores profiles, a contact span, an alert contact, a widget and three
 * preferences. It reads them back through table and row URIs, selections, sort order, a limit
 * parameter, a count projection and the sharedpreferences URIs, then opens a picture file. The
 * second test shows that unknown columns, non-numeric row ids and paths leaving the pictures
 * directory are refused, and that a delete removes nothing.
 */
package app.medicalid.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import app.database.AppDatabase;
import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.db.Widget;

import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Another app reads the data through content://app.medicalid.provider/... */
@RunWith(RobolectricTestRunner.class)
public class MedicalIdProviderTest {

    /**
     * Table names, row ids and file names are appended to this prefix.
     */
    private static final String BASE = "content://app.medicalid.provider/";

    private Context context;
    private ContentResolver resolver;
    private AppDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the singleton first makes getInstance open a new database for this test.
        AppDatabase.instance = null;
        // Registers the provider under its authority so resolver calls reach it.
        Robolectric.setupContentProvider(MedicalIdProvider.class, "app.medicalid.provider");
        resolver = context.getContentResolver();
        db = AppDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        // Closing and clearing keeps one test's data out of the next.
        AppDatabase.instance.close();
        AppDatabase.instance = null;
    }

    /**
     * Persists a profile with only a first name; persist sets its row id.
     */
    private Profile profile(String firstName) {
        Profile profile = new Profile();
        profile.set(Profile.firstName, firstName);
        db.persist(profile);
        return profile;
    }

    /**
     * Collects one column from every row. The cursor is closed even when the column is missing and
     * getColumnIndexOrThrow throws.
     */
    private List<String> strings(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    @Test
    public void anotherAppReadsProfilesContactsWidgetsPreferencesAndAPhoto() throws Exception {
        Profile ann = profile("Ann");
        profile("Bob");
        ContactSpan span = new ContactSpan();
        span.set(ContactSpan.name, "Dan");
        span.setProfileId(ann.getRowId());
        db.persist(span);
        AlertContact contact = new AlertContact();
        contact.set(AlertContact.name, "Eve");
        db.persist(contact);
        Widget widget = new Widget();
        widget.set(Widget.label, "Home");
        db.persist(widget);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("app.medicalid.prefs.LOCKSCREEN_MODE", 3)
                .putBoolean("app.medicalid.prefs.AUTO_LINKS", false)
                .putString("app.medicalid.prefs.EMERGENCY_NUMBER", "112").commit();

        Uri profiles = Uri.parse(BASE + "profiles");
        // Sorting by firstName DESC puts Bob before Ann, with a projection of rowid and firstName.
        assertEquals(List.of("Bob", "Ann"), strings(resolver.query(profiles,
                new String[]{"rowid", "firstName"}, null, null, "firstName DESC"), "firstName"));
        // A row id appended to the table path returns that single row.
        assertEquals(List.of("Ann"), strings(resolver.query(Uri.parse(BASE + "profiles/" + ann.getRowId()),
                null, null, null, null), "firstName"));
        // The selection with an argument keeps only Bob.
        assertEquals(List.of("Bob"), strings(resolver.query(profiles, null, "firstName = ?",
                new String[]{"Bob"}, null), "firstName"));
        // The limit value keeps its surrounding spaces and still limits the result to one row.
        // Ann, persisted first, is the row returned.
        assertEquals(List.of("Ann"), strings(resolver.query(profiles.buildUpon()
                .appendQueryParameter("limit", " 1 ").build(), null, null, null, null), "firstName"));
        // The _count projection returns the row count, 2, read here as a string.
        assertEquals(List.of("2"), strings(resolver.query(profiles, new String[]{"_count"},
                null, null, null), "_count"));
        // The MIME type of a table URI is a cursor.dir type that ends in the table name.
        assertEquals("vnd.android.cursor.dir/vnd.squidb.profiles", resolver.getType(profiles));

        // Contact spans are filtered by name, and their profileId column holds Ann's row id.
        assertEquals(List.of(String.valueOf(ann.getRowId())), strings(resolver.query(
                Uri.parse(BASE + "contactspans"), null, "name = ?", new String[]{"Dan"}, null), "profileId"));
        assertEquals(List.of("Eve"), strings(resolver.query(Uri.parse(BASE + "emergencycontacts"),
                null, null, null, null), "name"));
        assertEquals(List.of("Home"), strings(resolver.query(Uri.parse(BASE + "widgets"),
                null, null, null, null), "label"));

        Map<String, String> prefs = new HashMap<>();
        try (Cursor c = resolver.query(Uri.parse(BASE + "sharedpreferences"), null, null, null, null)) {
            while (c.moveToNext()) {
                // Each row holds key, value and a type code in columns 0, 1 and 2; the map joins
                // value and code as "value/code".
                prefs.put(c.getString(0), c.getString(1) + "/" + c.getInt(2));
            }
        }
        // The third column differs by the kind of value stored: 2 for the int, 0 for the boolean
        // and 4 for the string.
        assertEquals("3/2", prefs.get("app.medicalid.prefs.LOCKSCREEN_MODE"));
        assertEquals("false/0", prefs.get("app.medicalid.prefs.AUTO_LINKS"));
        assertEquals("112/4", prefs.get("app.medicalid.prefs.EMERGENCY_NUMBER"));
        // A sharedpreferences/settings/<key> path returns one column named after the key, with the
        // value in the first row.
        try (Cursor c = resolver.query(Uri.parse(BASE
                + "sharedpreferences/settings/app.medicalid.prefs.LOCKSCREEN_MODE"), null, null, null, null)) {
            assertArrayEquals(new String[]{"app.medicalid.prefs.LOCKSCREEN_MODE"}, c.getColumnNames());
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }

        // mkdirs makes sure the pictures directory exists before the file is written.
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "ann.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // Read without closing: Robolectric cannot close a ParcelFileDescriptor on this JVM.
        ParcelFileDescriptor photo = Robolectric.setupContentProvider(MedicalIdProvider.class)
                .openFile(Uri.parse(BASE + "ann.jpg"), "r");
        // The three bytes written come back through the descriptor, so a bare file name in the URI
        // resolves inside the pictures directory.
        assertArrayEquals(new byte[]{1, 2, 3}, ByteStreams.toByteArray(new FileInputStream(photo.getFileDescriptor())));
    }

    @Test
    public void refusesUnknownColumnsUrisAndFilesOutsideThePictures() throws Exception {
        // One stored profile gives the delete check at the end a row that must survive.
        profile("Ann");
        try {
            // "secret" is not in the provider's projection map, so the query is refused with
            // IllegalArgumentException.
            resolver.query(Uri.parse(BASE + "profiles"), new String[]{"firstName", "secret"}, null, null, null);
            fail("a column outside the projection map");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A non-numeric row id is refused with UnsupportedOperationException.
            resolver.query(Uri.parse(BASE + "profiles/abc"), null, null, null, null);
            fail("a row id that is no number");
        } catch (UnsupportedOperationException expected) {
        }
        // openFile and delete are called on the provider object directly.
        MedicalIdProvider provider = Robolectric.setupContentProvider(MedicalIdProvider.class);
        // A real file in the parent of the pictures directory, so a refusal comes from the path
        // check and not from a missing file.
        File secret = new File(context.getExternalFilesDir(null), "secret.txt");
        secret.createNewFile();
        try {
            // The encoded "../" would lead from the pictures directory to secret.txt, so openFile
            // must throw IllegalArgumentException.
            provider.openFile(Uri.parse(BASE + Uri.encode("../secret.txt")), "r");
            fail("a path that leaves the pictures directory");
        } catch (IllegalArgumentException expected) {
        }
        // Delete on the profiles table reports 0 rows, and the count shows that Ann's row is still
        // there.
        assertEquals(0, provider.delete(Uri.parse(BASE + "profiles"), null, null));
        assertEquals(1, db.countAll(Profile.class));
    }
}
