/*
 * Provides the app's single database, stored in the file "medicalid.db". It lists the tables and
 * the index on contact spans by profile id, and it runs migrations from older versions. Migrating
 * from version 1 renames the old contact table, then falls into the version 2 steps. Those steps
 * fill lookup keys, names and numbers from the device's contacts.
 */
package app.medicalid.db;

import android.annotation.SuppressLint;
import android.content.Context;

import app.medicalid.db.model.AlertContact;
import app.medicalid.db.model.ContactNumber;
import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;
import app.medicalid.db.model.Widget;
import app.medicalid.util.Contact;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.a.j;
import com.yahoo.squidb.d.m;
import com.yahoo.squidb.d.s;
import com.yahoo.squidb.d.x;

import java.util.ArrayList;

public final class Database extends j {
    private final Context context;

    @SuppressLint("StaticFieldLeak")
    private static Database instance;

    private Database(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that only one instance is built. Later calls reuse it and ignore their
     * context argument.
     */
    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    @Override
    public final com.yahoo.squidb.a.e a(j.b_2 configuration) {
        // The file name matches the one returned by a().
        return new com.yahoo.squidb.android.a_2(context, "medicalid.db", configuration);
    }

    @Override
    public final String a() {
        return "medicalid.db";
    }

    @Override
    public final void a(j.a_2 failure) {
        b.a.a_2.b(failure, "Migration failure");
    }

    @Override
    public final boolean a(int oldVersion) {
        switch (oldVersion) {
            case 1:
                a("ALTER TABLE EmergencyContact RENAME TO AlertContact");
                // Falls through to the next migration step
            case 2:
                a(AlertContact.contactLookupKeyField);
                a(ContactSpan.nameField);
                a(ContactSpan.numbersField);
                i cursor = null;
                try {
                    Context context = this.context;
                    cursor = a(AlertContact.class, s.a(AlertContact.contactIdField, AlertContact.rowIdField));
                    // Each alert contact whose stored contact id still resolves to a lookup key is
                    // rewritten with that key. Ids that no longer resolve are left unchanged.
                    while (cursor.moveToNext()) {
                        Long contactId = (Long) cursor.a(AlertContact.contactIdField);
                        String lookupKey = Contact.getLookupKeyById(context, contactId.longValue());
                        if (lookupKey != null) {
                            AlertContact contact = new AlertContact();
                            contact.readFromCursor(cursor);
                            contact.setContactLookupKey(lookupKey);
                            super.a(contact);
                            b.a.a_2.b("Updating AlertContact %d with lookupKey %s for contactId %d",
                                    Long.valueOf(contact.getRowId()), lookupKey, contactId);
                        }
                    }

                    // The first cursor is closed before it is replaced, since the finally only
                    // closes the one held last.
                    cursor.close();
                    cursor = a(ContactSpan.class, s.a(ContactSpan.contactLookupKeyField, ContactSpan.rowIdField));
                    // Each span whose lookup key still resolves to a display name is written back
                    // with that name and the contact's current numbers.
                    while (cursor.moveToNext()) {
                        String lookupKey = (String) cursor.a(ContactSpan.contactLookupKeyField);
                        String displayName = Contact.getDisplayNameByLookupKey(context, lookupKey);
                        if (displayName != null) {
                            ArrayList<ContactNumber> contactNumbers = new PhoneNumbersLoader(context, lookupKey).loadNumbers();
                            ContactSpan span = new ContactSpan();
                            span.readFromCursor(cursor);
                            span.setName(displayName);
                            span.setNumbers(contactNumbers);
                            super.a(span);
                            b.a.a_2.b("Updating ContactSpan %d with name %s for contactLookupKey %s",
                                    Long.valueOf(span.getRowId()), displayName, lookupKey);
                        }
                    }
                } catch (SecurityException e) {
                    com.crashlytics.android.a_2.a(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            default:
                return true;
        }
    }

    @Override
    public final m[] b() {
        // One m named "contact_span_profile_id" over the contact span table's profile id field,
        // which both repositories filter spans by.
        return new m[]{new m("contact_span_profile_id", ContactSpan.TABLE, ContactSpan.profileIdField)};
    }

    @Override
    public final x[] c() {
        return new x[]{AlertContact.TABLE, ContactSpan.TABLE, Profile.TABLE, Widget.TABLE};
    }
}
