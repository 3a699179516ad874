/*
 * Exercises how the app's SQLite file is opened: fresh creation at user version 4, and the upgrade
 * from hand-built version 1, 2 and 3 files. Both tests go through AppDatabase.getInstance and then
 * inspect the file through a separate read-only SQLiteDatabase connection, using the tables and
 * columns helpers to read the schema. The static instance is cleared before and closed after each
 * test, so no open handle crosses tests.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.db.Widget;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The database file: created at version 4 with its four tables, or upgraded from 1, 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes the next getInstance open the file anew instead of reusing
        // a connection from an earlier test.
        AppDatabase.instance = null;
    }

    @After
    public void tearDown() {
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    @Test
    public void opensWithItsFourTablesAtVersion4() {
        AppDatabase db = AppDatabase.getInstance(context);
        assertEquals(0, db.countAll(Profile.class));
        assertEquals(context.getDatabasePath("medicalid.db").getPath(), db.getDatabasePath());

        // A separate read-only connection reads the raw user version and schema;
        // try-with-resources closes it before the writes below.
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(db.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(4, raw.getVersion());
            // tables returns names sorted and without SQLite's internal tables or
            // android_metadata, so the list must equal exactly these four.
            assertEquals(Arrays.asList("AlertContact", "ContactSpan", "Profile", "Widget"), tables(raw));
            assertTrue(columns(raw, "Profile").containsAll(Arrays.asList("organDonation", "organDonor", "photoFilename")));
            assertTrue(columns(raw, "ContactSpan").containsAll(Arrays.asList("name", "numbers", "profileId")));
        }

        // A new profile takes the column defaults, as its model says.
        Profile profile = new Profile();
        assertTrue(db.persist(profile));
        Profile read = db.fetch(Profile.class, profile.getRowId());
        // Expected defaults: organDonation 1, heightValue -1, and a first name that is empty
        // rather than null.
        assertEquals(Integer.valueOf(1), read.get(Profile.organDonation));
        assertEquals(Double.valueOf(-1), read.getHeightValue());
        assertEquals("", read.getFirstName());
    }

    @Test
    public void upgradesEachOlderVersionToFour() {
        for (int version = 1; version <= 3; version++) {
            // tearDown closes the instance opened in the previous round, so its file can be
            // deleted and rebuilt at the next older version.
            tearDown();
            File file = context.getDatabasePath("medicalid.db");
            // The databases directory may not exist yet if nothing has opened a database in this
            // context.
            file.getParentFile().mkdirs();
            SQLiteDatabase.deleteDatabase(file);
            try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
                // Version 1 names the contact table EmergencyContact; version 3 adds
                // contactLookupKey to it and name and numbers to ContactSpan. No old Profile table
                // has an organDonation column.
                String contactTable = version == 1 ? "EmergencyContact" : "AlertContact";
                old.execSQL("CREATE TABLE Profile(createdAt INTEGER DEFAULT 0, updatedAt INTEGER DEFAULT 0,"
                        + " viewPosition INTEGER DEFAULT 2147483647, firstName TEXT DEFAULT '', middleName TEXT DEFAULT '',"
                        + " lastName TEXT DEFAULT '', birthdate INTEGER DEFAULT 0, photoFilename TEXT, bloodType INTEGER DEFAULT 0,"
                        + " gender INTEGER DEFAULT -1, heightUnit INTEGER DEFAULT -1, heightValue REAL DEFAULT -1,"
                        + " weightUnit INTEGER DEFAULT -1, weightValue REAL DEFAULT -1, organDonor INTEGER DEFAULT 0,"
                        + " allergiesAndReactions TEXT, medicalConditions TEXT, medicalNotes TEXT, medications TEXT)");
                old.execSQL("CREATE TABLE " + contactTable + "(contactId INTEGER, createdAt INTEGER, name TEXT,"
                        + " numbers TEXT DEFAULT NULL, viewPosition INTEGER DEFAULT 2147483647"
                        + (version == 3 ? ", contactLookupKey TEXT" : "") + ")");
                old.execSQL("CREATE TABLE ContactSpan(contactId INTEGER, contactLookupKey TEXT, profileId INTEGER,"
                        + " spanStart INTEGER, spanEnd INTEGER" + (version == 3 ? ", name TEXT, numbers TEXT" : "") + ")");
                old.execSQL("CREATE TABLE Widget(widgetId INTEGER, updatedAt INTEGER, label TEXT)");
                // The three organDonor values 1, 0 and NULL cover each case the upgrade must map
                // into organDonation.
                old.execSQL("INSERT INTO Profile(firstName, organDonor) VALUES ('Ann', 1), ('Bob', 0), ('Cy', NULL)");
                old.execSQL("INSERT INTO " + contactTable + "(contactId, name) VALUES (7, 'Dan')");
                old.execSQL("INSERT INTO ContactSpan(contactId, contactLookupKey, profileId) VALUES (7, 'key7', 1)");
                // The version is set here and the connection closed at the end of the try block,
                // so AppDatabase finds an old file and runs its upgrade.
                old.setVersion(version);
            }

            AppDatabase db = AppDatabase.getInstance(context);
            List<Integer> donation = new ArrayList<>();
            try (SquidCursor<Profile> cursor = db.query(Profile.class,
                    Query.select(Profile.firstName, Profile.organDonation).orderBy(Order.asc(Profile.rowId)))) {
                while (cursor.moveToNext()) {
                    donation.add(cursor.get(Profile.organDonation));
                }
            }
            assertEquals("from version " + version, Arrays.asList(1, 2, 0), donation);

            AlertContact contact = db.fetchByQuery(AlertContact.class, Query.select(AlertContact.allColumns));
            assertEquals("Dan", contact.getName());
            // The alert contact survives with a null lookup key, moved out of EmergencyContact
            // when starting at version 1; the span keeps its key and reads null numbers.
            assertEquals(null, contact.get(AlertContact.contactLookupKey));
            ContactSpan span = db.fetchByQuery(ContactSpan.class, Query.select(ContactSpan.allColumns));
            assertEquals("key7", span.get(ContactSpan.contactLookupKey));
            assertEquals(null, span.getNumbers());
            assertEquals(0, db.countAll(Widget.class));
            try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(db.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY)) {
                assertEquals(4, raw.getVersion());
                assertFalse(tables(raw).contains("EmergencyContact"));
            }
        }
    }

    /**
     * Lists user table names from sqlite_master in name order, leaving out names starting with
     * sqlite and the android_metadata table that Android adds.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata' ORDER BY name", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 0 returns no rows, but the cursor still carries the column names. The table name
        // is concatenated into the SQL, so callers pass only fixed names.
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return Arrays.asList(c.getColumnNames());
        }
    }
}
