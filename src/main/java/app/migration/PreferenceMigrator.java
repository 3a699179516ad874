package app.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import d.e.b.b.e_2;
import d.e.b.c.b_2;
import d.j.a.a.i_2;
import d.j.a.b.h_2;
import d.j.a.e.q;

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

    public final Context context;

    public PreferenceMigrator(final Context context) {
        super();
        this.context = context;
    }

    /**
     * Runs three stages in order: preferences, provider rows into SQLite, then profile pictures.
     * The picture stage reads photoFilename from the rows written by the second stage, so it must
     * run last.
     */
    public void migrate() {

        // import shared preference key-value pairs from the content provider

        try (Cursor c = context.getContentResolver().query(
                MedicalIdProvider2.SharedPreferencesUris.uri,
                null,
                null,
                null,
                null)) {

            // nothing to import without a cursor
            if (c != null) {

                // getColumnIndex returns -1 for a missing column, and the later read then throws.
                // The outer catch logs it, and because apply() is skipped, no preference from this
                // import is saved.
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
                    j.a.a_2.d.a("Importing shared preference key=%s, value=%s", key, value);
                    MedicalIdProvider.putPreferenceValue(providerPreferencesEditor_default, key, value, type);
                }
                // A single apply() after the loop means the preferences are saved only if every
                // row was read.
                providerPreferencesEditor_default.apply();
            }
        } catch (Exception ex) {
            j.a.a_2.d.d(ex);
        }

        /* Now migrate Android content providers to SQLite tables */

        final h_2<ContactSpan> query_contactSpans = queryProvider(MedicalIdProvider2.ContactSpansUris.uri, ContactSpan.class, e_2.s(ContactSpan.allColumns));
        final h_2<AlertContact> query_emergencyContacts = queryProvider(MedicalIdProvider2.EmergencyContactsUris.uri, AlertContact.class, e_2.s(AlertContact.allColumns));
        final h_2<Profile> query_profileEntries = queryProvider(MedicalIdProvider2.ProfilesUris.uri, Profile.class, e_2.s(Profile.allColumns));
        final h_2<Widget> query_widgets = queryProvider(MedicalIdProvider2.ProfilesUris.uri, Widget.class, e_2.s(Widget.allColumns));

        // insert into SQLite

        final AppDatabase db = AppDatabase.getInstance(context);
        // One entity per table is reused for every row, since insertAll overwrites it from each
        // source row.
        final ContactSpan targetEntity_contactSpan = new ContactSpan();
        final AlertContact targetEntity_emergencyContact = new AlertContact();
        final Profile targetEntity_profileEntry = new Profile();
        final Widget targetEntity_widget = new Widget();
        db.c();
        try {
            // from ContentProvider to SQLite table
            boolean allSuccess;
            // &= evaluates both sides, so every table is still inserted after an earlier one
            // reports false.
            allSuccess = insertAll(db, query_contactSpans, targetEntity_contactSpan);
            allSuccess &= insertAll(db, query_emergencyContacts, targetEntity_emergencyContact);
            allSuccess &= insertAll(db, query_profileEntries, targetEntity_profileEntry);
            allSuccess &= insertAll(db, query_widgets, targetEntity_widget);
            j.a.a_2.d.a("Result for insertion of migrated data from DB is %b", allSuccess);
            db.Q();
        } catch (Throwable ex) {
            j.a.a_2.d.d(ex);
        } finally {
            db.o();
            // The cursors are closed whether or not the inserts failed.
            query_contactSpans.c.close();
            query_emergencyContacts.c.close();
            query_profileEntries.c.close();
            query_widgets.c.close();
        }

        /* Copy profile image files to the external pictures directory */

        final AppDatabase _db = AppDatabase.getInstance(context);
        // The copy follows the SQLite rows, so it sees only profiles that the insert stage stored.
        final h_2<Profile> keySetPairs = _db.J(Profile.class, new q(new d.j.a.e.j_2[]{Profile.photoFilename}));
        while (keySetPairs.moveToNext()) {
            final String pictureKey = keySetPairs.a(Profile.photoFilename);
            // Profiles without a photo filename have nothing to copy.
            if (pictureKey == null) {
                continue;
            }
            InputStream is = null;
            BufferedOutputStream os = null;
            try {
                is = context.getContentResolver().openInputStream(Uri.withAppendedPath(MedicalIdProvider2.uri, pictureKey));
                // The target file takes the key as its name, and FileOutputStream truncates any
                // existing file with that name.
                os = new BufferedOutputStream(new FileOutputStream(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictureKey)));
                b_2.b(is, os);
            } catch (final FileNotFoundException ex) {
                j.a.a_2.d.b(ex, "File not found: %s", pictureKey);
                j.a.a_2.d.d(ex);
            } catch (final IOException ex) {
                j.a.a_2.d.d(ex);
            } finally {
                // Each stream is closed on its own, so a failing close on one still lets the other
                // close.
                if (is != null) {
                    try {
                        is.close();
                    } catch (final IOException ex) {
                        j.a.a_2.d.d(ex);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (final IOException ex) {
                        j.a.a_2.d.d(ex);
                    }
                }
            }
        }
    }

    /**
     * Queries the given content provider URI and wraps the result as a cursor over the given model class.
     */
    public final <T extends d.j.a.b.a_2> h_2<T> queryProvider(final Uri uri, final Class<T> resultEntity, final e_2<d.j.a.e.p<?>> predicates) {
        // A null projection and selection return all columns and rows. The caller owns the cursor
        // and must close it.
        final Cursor cursor = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);
        return new h_2<>(new i_2(cursor), resultEntity, predicates);
    }

    /**
     * Inserts all entities.
     * @return true if insertion of the entities has returned true for all, and false otherwise.
     */
    public final boolean insertAll(final AppDatabase db, final h_2<? extends d.j.a.b.a_2> source, final d.j.a.a.b_2 target) {
        // An empty source returns true. After a false insert the loop keeps going, but the result
        // stays false.
        boolean result = true;
        while (source.moveToNext()) {
            target.l(source);
            target.z(0L); // cause insertion
            result &= db.B(target, null);
        }
        return result;
    }
}
