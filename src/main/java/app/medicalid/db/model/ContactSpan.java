/*
 * Defines the ContactSpan table model. Its eight columns are rowid, a contact id, a lookup key, a
 * name, a list of ContactNumber values, a profile id, and start and end positions. A static block
 * creates them and collects them in FIELDS in that order. Unlike AlertContact, no column has a
 * DEFAULT clause and storage receives no entries after creation. A ContactSpan can be built empty
 * or from an i<ContactSpan> query, and setters return this for chaining.
 */
package app.medicalid.db.model;

import android.os.Parcelable;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.a.k;
import com.yahoo.squidb.a.l;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.b.c_2;
import com.yahoo.squidb.b.d;
import com.yahoo.squidb.d.r;
import com.yahoo.squidb.d.x;
import com.yahoo.squidb.d.y;

import java.util.ArrayList;

/**
 * The <code>ContactSpan</code> model represents a textual selection link to a contact.
 */
public class ContactSpan extends AndroidTableModel {

    /**
     * Eight slots, matching the assignments at indexes 0 to 7 below.
     */
    public static final r<?>[] FIELDS = new r[8];

    /** The pre-defined <code>x</code> instance for this model class */
    public static final x table = new x(ContactSpan.class, FIELDS, "ContactSpan");

    /** Model reference used when defining this model's fields */
    public static final y schema = new y(ContactSpan.class, table.d());

    /** Pre-defined fields */
    public static final r.d rowIdField = new r.d(schema, "rowid");
    public static final r.d contactIdField;
    public static final r.g contactLookupKeyField;
    public static final r.g nameField;
    public static final com.yahoo.squidb.b.b_2<ArrayList<ContactNumber>>
            numbersField;
    public static final r.d profileIdField;
    public static final r.c_2 spanStartField;
    public static final r.c_2 spanEndField;

    protected static final l storage;

    public static final Parcelable.Creator<ContactSpan> CREATOR;

    static {
        table.a(rowIdField);
        contactIdField = new r.d(schema, "contactId");
        contactLookupKeyField = new r.g(schema, "contactLookupKey");
        nameField = new r.g(schema, "name");
        numbersField = new com.yahoo.squidb.b.b_2<>(schema, "numbers");
        profileIdField = new r.d(schema, "profileId");
        spanStartField = new r.c_2(schema, "spanStart");
        spanEndField = new r.c_2(schema, "spanEnd");
        FIELDS[0] = rowIdField;
        FIELDS[1] = contactIdField;
        FIELDS[2] = contactLookupKeyField;
        FIELDS[3] = nameField;
        FIELDS[4] = numbersField;
        FIELDS[5] = profileIdField;
        FIELDS[6] = spanStartField;
        FIELDS[7] = spanEndField;
        new ContactSpan();
        storage = new ContentValuesStorage();
        CREATOR = new com.yahoo.squidb.android.b_2<>(ContactSpan.class);
    }

    public ContactSpan() {
        super();
    }

    /**
     * Runs the no-argument constructor first, then hands the query to a.
     */
    public ContactSpan(i<ContactSpan> query) {
        this();
        a(query);
    }

    @Override
    public final l b() {
        return storage;
    }

    @Override
    public final r.d a() {
        return rowIdField;
    }

    @Override
    public final k a(long rowId) {
        super.a(rowId);
        return this;
    }

    @Override
    public final long c() {
        return super.c();
    }

    @Override
    public Object clone() {
        // The cast throws ClassCastException if super.h() returns anything other than a
        // ContactSpan.
        return (ContactSpan) super.h();
    }

    public final ContactSpan setName(String name) {
        a(nameField, name);
        return this;
    }

    public final String getContactLookupKey() {
        return a(contactLookupKeyField);
    }

    public final String getName() {
        return a(nameField);
    }

    public final ContactSpan setNumbers(ArrayList<ContactNumber> numbers) {
        // The element pair here is ArrayList.class and ContactNumber.class, not List.class.
        // getNumbers passes the same pair for the same numbersField, so the two must stay in step.
        c_2.a(this,
                numbersField,
                numbers,
                d.a(ArrayList.class, ContactNumber.class));
        return this;
    }

    public final ArrayList<ContactNumber> getNumbers() {
        return c_2.a(this, numbersField, d.a(ArrayList.class, ContactNumber.class));
    }

}
