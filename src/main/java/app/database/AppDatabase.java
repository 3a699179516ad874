package app.database;

import android.content.Context;

import app.avatar.ContactQueries;
import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.db.Widget;

import d.j.a.b.h_2;
import d.j.a.b.j_2;
import d.j.a.e.q;
import d.j.a.e.v;

import j.a.a_2;

import java.util.ArrayList;

public final class AppDatabase extends j_2 {

    public static AppDatabase instance;
    public final Context context;

    /**
     * Lazy, synchronized singleton. The first caller's Context is kept for the life of the
     * process.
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
    public v[] z() {
        return new v[]{
                AlertContact.tableInfo,
                ContactSpan.tableInfo,
                Profile.tableInfo,
                Widget.tableInfo,
        };
    }

    /**
     * Cases fall through, so each old version runs every later step in order: 1 runs all three,
     * and 3 only adds organDonation. The table rename must precede the column additions that use
     * the new name. Data-copy failures are only logged, and the upgrade still returns true. Any
     * other oldVersion changes nothing.
     */
    @Override
    public boolean G(d.j.a.b.d_2 db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                S("ALTER TABLE EmergencyContact RENAME TO AlertContact");
                // fall through
            case 2:
                R(AlertContact.contactLookupKey);
                R(ContactSpan.name);
                R(ContactSpan.numbers);

                try {
                    migrateLookupKeys(context);
                } catch (Throwable e) {
                    a_2.d.d(e);
                }
                // fall through
            case 3:
                R(Profile.organDonation);

                try {
                    migrateProfileFlags();
                } catch (Throwable e) {
                    a_2.d.d(e);
                }
        }

        return true;
    }

    /**
     * Rows whose contact no longer resolves keep their old values. Only rows that yield a lookup
     * key or a display name are rewritten.
     */
    public final void migrateLookupKeys(Context context) {
        // Update AlertContacts
        h_2 cursor = J(AlertContact.class, new q(new d.j.a.e.j_2[]{AlertContact.contactId, AlertContact.rowId}));

        try {
            while (cursor.moveToNext()) {
                Long contactId = (Long) cursor.a(AlertContact.contactId);
                String lookupKey = ContactQueries.getContactLookupKey(context, contactId);

                if (lookupKey != null) {
                    AlertContact contact = new AlertContact();
                    contact.l(cursor);

                    contact.m(AlertContact.contactLookupKey, lookupKey);
                    I(contact);

                    a_2.d.a("Updating AlertContact %d with lookupKey %s for contactId %d",
                            new Object[]{contact.s(), lookupKey, contactId});
                }
            }
        } finally {
            cursor.c.close();
        }

        // Update ContactSpans
        cursor = J(ContactSpan.class, new q(new d.j.a.e.j_2[]{ContactSpan.contactLookupKey, ContactSpan.rowId}));
        try {
            while (cursor.moveToNext()) {
                String contactLookupKey = (String) cursor.a(ContactSpan.contactLookupKey);

                String name = ContactQueries.getContactDisplayName(context, contactLookupKey);

                if (name != null) {
                    // Phone numbers are fetched synchronously on the upgrade thread, once per
                    // span.
                    PhoneLabelLoader loader = new PhoneLabelLoader(context, contactLookupKey);
                    ArrayList<ContactNumber> numbers = loader.loadPhones();

                    ContactSpan span = new ContactSpan();
                    span.l(cursor);

                    span.m(ContactSpan.name, name);
                    span.setNumbers(numbers);

                    I(span);

                    a_2.d.a("Updating ContactSpan %d with name %s for contactLookupKey %s",
                            new Object[]{span.s(), name, contactLookupKey});
                }
            }
        } finally {
            cursor.c.close();
        }
    }

    // hack to transfer profile flags Profile.organDonor (Boolean) to organDonation (Integer)
    public void migrateProfileFlags() {
        h_2 cursor = J(Profile.class, new q(Profile.allColumns));

        try {
            while (cursor.moveToNext()) {
                Boolean organDonor = (Boolean) cursor.a(Profile.organDonor);

                // 0 = not set, 1 = donor, 2 = not a donor
                int organDonation = 0;

                // A null stored value leaves 0, meaning not set.
                if (organDonor == Boolean.TRUE) {
                    organDonation = 1;
                } else if (organDonor == Boolean.FALSE) {
                    organDonation = 2;
                }

                Profile profile = new Profile();
                profile.l(cursor);

                profile.m(Profile.organDonation, organDonation);
                I(profile);
            }
        } finally {
            cursor.c.close();
        }
    }
}
