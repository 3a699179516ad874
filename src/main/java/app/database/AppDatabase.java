/*
 * Defines the app's SQLite database on SquidDatabase: its file name, schema version, the four
 * tables to create, and the upgrade steps from older versions. getInstance lazily builds one
 * shared instance, and the store and repository classes in this package reach it that way.
 * onUpgrade chains migrations by falling through a switch, so a version 1 database gets every
 * step, version 2 skips the rename, and version 3 only gains the organDonation column. Each
 * migration helper walks a cursor over existing rows, computes new values and persists each row
 * back by its rowId.
 */
package app.database;

import android.content.Context;

import app.avatar.ContactQueries;
import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.db.Widget;

import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

import timber.log.Timber;

import java.util.ArrayList;

public final class AppDatabase extends SquidDatabase {

    public static AppDatabase instance;
    public final Context context;

    /**
     * synchronized keeps two threads calling at once from building two instances. Only the first
     * caller's Context is kept; later contexts are ignored.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }

        return instance;
    }

    public AppDatabase(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "medicalid.db";
    }

    /**
     * onUpgrade handles old versions 1, 2 and 3. Its switch has no case for other values.
     */
    @Override
    protected int getVersion() {
        return 4;
    }

    @Override
    protected ISQLiteOpenHelper createOpenHelper(String databaseName, OpenHelperDelegate delegate, int version) {
        // The Context stored by the constructor is what AndroidOpenHelper uses to open the file
        // named by getName.
        return new AndroidOpenHelper(context, databaseName, delegate, version);
    }

    @Override
    public Table[] getTables() {
        return new Table[]{
                AlertContact.tableInfo,
                ContactSpan.tableInfo,
                Profile.tableInfo,
                Widget.tableInfo,
        };
    }

    @Override
    public boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case falls into the next, so the steps always run in order from the old version up
        // to the current one.
        switch (oldVersion) {
            case 1:
                // Version 1 databases used the table name EmergencyContact. Renaming it lets the
                // AlertContact table definition address the existing rows.
                tryExecSql("ALTER TABLE EmergencyContact RENAME TO AlertContact");
                // fall through
            case 2:
                // The new columns must exist before migrateLookupKeys runs, because it writes
                // contactLookupKey, name and numbers.
                tryAddColumn(AlertContact.contactLookupKey);
                tryAddColumn(ContactSpan.name);
                tryAddColumn(ContactSpan.numbers);

                try {
                    migrateLookupKeys(context);
                } catch (Throwable e) {
                    Timber.e(e);
                }
                // fall through
            case 3:
                // Added before migrateProfileFlags, which writes this column.
                tryAddColumn(Profile.organDonation);

                try {
                    migrateProfileFlags();
                } catch (Throwable e) {
                    Timber.e(e);
                }
        }

        // Returns true whatever the migration helpers did, because their exceptions are caught
        // above.
        return true;
    }

    public final void migrateLookupKeys(Context context) {
        // Update AlertContacts
        SquidCursor cursor = query(AlertContact.class, Query.select(new Field[]{AlertContact.contactId, AlertContact.rowId}));

        try {
            while (cursor.moveToNext()) {
                Long contactId = (Long) cursor.get(AlertContact.contactId);
                String lookupKey = ContactQueries.getContactLookupKey(context, contactId);

                // Rows whose contact id no longer resolves to a lookup key are left unchanged.
                if (lookupKey != null) {
                    AlertContact contact = new AlertContact();
                    contact.readPropertiesFromCursor(cursor);

                    contact.set(AlertContact.contactLookupKey, lookupKey);
                    persist(contact);

                    Timber.d("Updating AlertContact %d with lookupKey %s for contactId %d",
                            new Object[]{contact.getRowId(), lookupKey, contactId});
                }
            }
        } finally {
            cursor.close();
        }

        // Update ContactSpans
        cursor = query(ContactSpan.class, Query.select(new Field[]{ContactSpan.contactLookupKey, ContactSpan.rowId}));
        try {
            while (cursor.moveToNext()) {
                String contactLookupKey = (String) cursor.get(ContactSpan.contactLookupKey);

                String name = ContactQueries.getContactDisplayName(context, contactLookupKey);

                // A null name means the contact was not found, so that span keeps its old values
                // and the phone query is skipped.
                if (name != null) {
                    PhoneLabelLoader loader = new PhoneLabelLoader(context, contactLookupKey);
                    ArrayList<ContactNumber> numbers = loader.loadPhones();

                    ContactSpan span = new ContactSpan();
                    span.readPropertiesFromCursor(cursor);

                    span.set(ContactSpan.name, name);
                    span.setNumbers(numbers);

                    persist(span);

                    Timber.d("Updating ContactSpan %d with name %s for contactLookupKey %s",
                            new Object[]{span.getRowId(), name, contactLookupKey});
                }
            }
        } finally {
            cursor.close();
        }
    }

    // hack to transfer profile flags Profile.organDonor (Boolean) to organDonation (Integer)
    public void migrateProfileFlags() {
        SquidCursor cursor = query(Profile.class, Query.select(Profile.allColumns));

        try {
            // Every profile row is rewritten, including those whose old flag is null. Those get
            // organDonation 0.
            while (cursor.moveToNext()) {
                Boolean organDonor = (Boolean) cursor.get(Profile.organDonor);

                // 0 = not set, 1 = donor, 2 = not a donor
                int organDonation = 0;

                if (organDonor == Boolean.TRUE) {
                    organDonation = 1;
                } else if (organDonor == Boolean.FALSE) {
                    organDonation = 2;
                }

                Profile profile = new Profile();
                // Reading all columns, including rowId, makes persist update this profile in
                // place.
                profile.readPropertiesFromCursor(cursor);

                profile.set(Profile.organDonation, organDonation);
                persist(profile);
            }
        } finally {
            cursor.close();
        }
    }
}
