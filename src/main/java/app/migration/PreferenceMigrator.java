/*
 * Copies data out of the content providers into local storage in three ordered steps. First,
 * preference key-value rows go into the default shared preferences. Next, four provider tables go
 * into SQLite tables through SquidB models inside one transaction. Finally, each profile's photo
 * is copied from the provider into the external pictures directory. The photo step reads filenames
 * from the SQLite profile table, so it relies on the table step running first.
 */
package app.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.medicalid.provider.MedicalIdProvider;
import app.medicalid.provider2.MedicalIdProvider2;

import app.database.AppDatabase;
import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.db.Widget;

import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.SquidCursorWrapper;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;

import timber.log.Timber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Migrates data from the content providers into shared preferences, SQLite tables and picture files.
 */
public class PreferenceMigrator {

    /**
     * Used for the content resolver, shared preferences, the database instance and the external
     * files directory.
     */
    public final Context context;

    public PreferenceMigrator(final Context context) {
        super();
        this.context = context;
    }

    public void migrate() {

        // import shared preference key-value pairs from the content provider

        try (Cursor c = context.getContentResolver().query(
                MedicalIdProvider2.SharedPreferencesUris.CONTENT_URI,
                null,
                null,
                null,
                null)) {

            // nothing to import without a cursor
            if (c != null) {

                // A missing column gives an index of -1, and the reads below then throw. The catch
                // logs the error, and every edit still pending before apply is dropped.
                final int columnIndex_key = c.getColumnIndex("sharedPreferencesKey");
                final int columnIndex_value = c.getColumnIndex("sharedPreferencesValue");
                final int columnIndex_type = c.getColumnIndex("sharedPreferencesType");

                final SharedPreferences providerPreferences_default = PreferenceManager.getDefaultSharedPreferences(context);
                context.getSharedPreferences("volatile", 0);

                final SharedPreferences.Editor providerPreferencesEditor_default = providerPreferences_default.edit();

                // insert into shared preferences

                while (c.moveToNext()) {

                    final String key = c.getString(columnIndex_key);
                    final String value = c.getString(columnIndex_value);
                    final int type = c.getInt(columnIndex_type);
                    Timber.d("Importing shared preference key=%s, value=%s", key, value);
                    // The stored type code travels with the value string, and putPreferenceValue
                    // decides how the value is written to the editor.
                    MedicalIdProvider.putPreferenceValue(providerPreferencesEditor_default, key, value, type);
                }
                // All imported pairs are applied in one batch only after every row has been read.
                providerPreferencesEditor_default.apply();
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        /* Now migrate Android content providers to SQLite tables */

        final SquidCursor<ContactSpan> query_contactSpans = queryProvider(MedicalIdProvider2.ContactSpansUris.CONTENT_URI, ContactSpan.class, ImmutableList.copyOf(ContactSpan.allColumns));
        final SquidCursor<AlertContact> query_emergencyContacts = queryProvider(MedicalIdProvider2.EmergencyContactsUris.CONTENT_URI, AlertContact.class, ImmutableList.copyOf(AlertContact.allColumns));
        final SquidCursor<Profile> query_profileEntries = queryProvider(MedicalIdProvider2.ProfilesUris.CONTENT_URI, Profile.class, ImmutableList.copyOf(Profile.allColumns));
        final SquidCursor<Widget> query_widgets = queryProvider(MedicalIdProvider2.WidgetsUris.CONTENT_URI, Widget.class, ImmutableList.copyOf(Widget.allColumns));

        // insert into SQLite

        final AppDatabase db = AppDatabase.getInstance(context);
        // Each table uses a single model instance, which is refilled for every row in insertAll.
        final ContactSpan targetEntity_contactSpan = new ContactSpan();
        final AlertContact targetEntity_emergencyContact = new AlertContact();
        final Profile targetEntity_profileEntry = new Profile();
        final Widget targetEntity_widget = new Widget();
        // The inserts for all four tables commit together. allSuccess is only logged, so the
        // transaction is marked successful whenever no exception escapes, even if some insert
        // returned false.
        db.beginTransaction();
        try {
            // from ContentProvider to SQLite table
            boolean allSuccess;
            // Because the boolean &= does not short-circuit, later tables are still inserted after
            // an earlier table reports a failure.
            allSuccess = insertAll(db, query_contactSpans, targetEntity_contactSpan);
            allSuccess &= insertAll(db, query_emergencyContacts, targetEntity_emergencyContact);
            allSuccess &= insertAll(db, query_profileEntries, targetEntity_profileEntry);
            allSuccess &= insertAll(db, query_widgets, targetEntity_widget);
            Timber.d("Result for insertion of migrated data from DB is %b", allSuccess);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back if setTransactionSuccessful was not reached. The source
            // cursors are closed either way.
            db.endTransaction();
            query_contactSpans.close();
            query_emergencyContacts.close();
            query_profileEntries.close();
            query_widgets.close();
        }

        /* Copy profile image files to the external pictures directory */

        final AppDatabase _db = AppDatabase.getInstance(context);
        // Only the photo filename column is selected, and rows with no filename are skipped below.
        final SquidCursor<Profile> keySetPairs = _db.query(Profile.class, Query.select(new Field[]{Profile.photoFilename}));
        while (keySetPairs.moveToNext()) {
            final String pictureKey = keySetPairs.get(Profile.photoFilename);
            if (pictureKey == null) {
                continue;
            }
            InputStream is = null;
            BufferedOutputStream os = null;
            try {
                is = context.getContentResolver().openInputStream(Uri.withAppendedPath(MedicalIdProvider2.CONTENT_URI, pictureKey));
                // The copy is named after the provider key and placed in the app's external
                // pictures directory.
                os = new BufferedOutputStream(new FileOutputStream(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictureKey)));
                ByteStreams.copy(is, os);
            } catch (final FileNotFoundException ex) {
                Timber.e(ex, "File not found: %s", pictureKey);
                Timber.e(ex);
            } catch (final IOException ex) {
                Timber.e(ex);
            } finally {
                // Each stream is closed in its own try, so a failure closing the input does not
                // stop the output from being closed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (final IOException ex) {
                        Timber.e(ex);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (final IOException ex) {
                        Timber.e(ex);
                    }
                }
            }
        }
        keySetPairs.close();
    }

    /**
     * Queries the given content provider URI and wraps the result as a cursor over the given model class.
     */
    public final <T extends AbstractModel> SquidCursor<T> queryProvider(final Uri uri, final Class<T> resultEntity, final ImmutableList<Property<?>> predicates) {
        // Every column and row is requested, with no selection or sort order.
        final Cursor cursor = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);
        // An empty MatrixCursor with no columns stands in for a null result, so moveToNext returns
        // false at once and callers need no null check.
        return new SquidCursor<>(new SquidCursorWrapper(cursor != null ? cursor : new MatrixCursor(new String[0])), resultEntity, predicates);
    }

    /**
     * Inserts all entities.
     * @return true if insertion of the entities has returned true for all, and false otherwise.
     */
    public final boolean insertAll(final AppDatabase db, final SquidCursor<? extends AbstractModel> source, final AndroidTableModel target) {
        // Starting at true means an empty source reports success.
        boolean result = true;
        while (source.moveToNext()) {
            target.readPropertiesFromCursor(source);
            target.setRowId(0L); // cause insertion
            // Because of &=, a false result does not stop the loop: with three rows where the
            // second fails, all three are attempted and the method returns false.
            result &= db.persistWithOnConflict(target, null);
        }
        return result;
    }
}
