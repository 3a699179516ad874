/*
 * Defines the AlertContact table model on AndroidTableModel. A static block creates seven column
 * fields and collects them in FIELDS in a fixed order. A shared ContentValuesStorage instance also
 * receives entries for the numbers and viewPosition columns. Instances start from the no-argument
 * constructor and are filled through setters that return this for chaining. The numbers list is
 * not set directly: it goes through c_2.a together with List.class and String.class.
 */
package app.medicalid.db.model;

import android.os.Parcelable;

import com.yahoo.squidb.a.k;
import com.yahoo.squidb.a.l;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.b.c_2;
import com.yahoo.squidb.b.d;
import com.yahoo.squidb.d.r;
import com.yahoo.squidb.d.x;
import com.yahoo.squidb.d.y;

import java.util.List;

/**
 * The <code>AlertContact</code> model stores a contact reference, its name and its numbers.
 */
public class AlertContact extends AndroidTableModel {

    /**
     * This array has exactly seven slots, matching the assignments at indexes 0 to 6 in the static
     * block. Adding a column requires enlarging it and adding an assignment.
     */
    public static final r<?>[] FIELDS = new r[7];

    /** The pre-defined <code>x</code> instance for this model class */
    public static final x table = new x(AlertContact.class, FIELDS, "AlertContact");

    /** Model reference used when defining this model's fields */
    public static final y schema = new y(AlertContact.class, table.d());

    /** Pre-defined fields */
    public static final r.d rowIdField = new r.d(schema, "rowid");
    public static final r.d contactIdField;
    public static final r.g contactLookupKeyField;
    public static final r.d createdAtField;
    public static final r.g nameField;
    public static final com.yahoo.squidb.b.b_2<List<String>> numbersField;
    public static final r.c_2 viewPositionField;

    /**
     * Static, so every AlertContact instance returns this same object from b().
     */
    protected static final l storage;

    public static final Parcelable.Creator<AlertContact> CREATOR;

    static {
        table.a(rowIdField);
        contactIdField = new r.d(schema, "contactId");
        contactLookupKeyField = new r.g(schema, "contactLookupKey");
        createdAtField = new r.d(schema, "createdAt");
        nameField = new r.g(schema, "name");
        numbersField = new com.yahoo.squidb.b.b_2<>(schema, "numbers", "DEFAULT NULL");
        viewPositionField = new r.c_2(schema, "viewPosition", "DEFAULT 2147483647");
        // FIELDS follows this assignment order, with rowid at index 0.
        FIELDS[0] = rowIdField;
        FIELDS[1] = contactIdField;
        FIELDS[2] = contactLookupKeyField;
        FIELDS[3] = createdAtField;
        FIELDS[4] = nameField;
        FIELDS[5] = numbersField;
        FIELDS[6] = viewPositionField;
        new AlertContact();
        storage = new ContentValuesStorage();
        storage.d(numbersField.d());
        // Integer.MAX_VALUE is 2147483647, the same number written in viewPositionField's DEFAULT
        // clause, so the two defaults agree.
        storage.a(viewPositionField.d(), Integer.MAX_VALUE);
        CREATOR = new com.yahoo.squidb.android.b_2<>(AlertContact.class);
    }

    public AlertContact() {
        super();
    }

    @Override
    public final l b() {
        return storage;
    }

    @Override
    public final r.d a() {
        return rowIdField;
    }

    /**
     * Passes -1 where a(long) passes a real row id, and returns this so calls can be chained.
     */
    public final AlertContact clearId() {
        super.a(-1);
        return this;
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
        // The cast throws ClassCastException if super.h() returns anything other than an
        // AlertContact.
        return (AlertContact) super.h();
    }

    public final AlertContact setContactLookupKey(String contactLookupKey) {
        a(contactLookupKeyField, contactLookupKey);
        return this;
    }

    public final String getContactLookupKey() {
        return a(contactLookupKeyField);
    }

    public final AlertContact setName(String name) {
        a(nameField, name);
        return this;
    }

    public final String getName() {
        return a(nameField);
    }

    public final AlertContact setNumbers(List<String> numbers) {
        // getNumbers passes the same numbersField and the same List.class and String.class pair,
        // so the two must change together.
        c_2.a(this,
                numbersField,
                numbers,
                d.a(List.class, String.class));
        return this;
    }

    /**
     * AlertContactSpec.addNumber handles a null result here by building a new list.
     */
    public final List<String> getNumbers() {
        return c_2.a(this, numbersField, d.a(List.class, String.class));
    }
}
