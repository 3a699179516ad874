/*
 * Defines the Widget table model with four fields: rowid, widgetId, updatedAt and label. A static
 * block builds them and collects them in FIELDS in that order. No column has a DEFAULT clause and
 * storage receives no entries. The class has no column getters or setters; it only overrides the
 * row-id, storage and clone methods.
 */
package app.medicalid.db.model;

import android.os.Parcelable;

import com.yahoo.squidb.a.k;
import com.yahoo.squidb.a.l;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.d.r;
import com.yahoo.squidb.d.x;
import com.yahoo.squidb.d.y;

/**
 * The <code>Widget</code> model represents a widget.
 */
public class Widget extends AndroidTableModel {

    /**
     * Four slots, matching the assignments at indexes 0 to 3 below.
     */
    public static final r<?>[] FIELDS = new r[4];

    /** The pre-defined <code>x</code> instance for this model class */
    public static final x table = new x(Widget.class, FIELDS, "Widget");

    /** Model reference used when defining this model's fields */
    public static final y schema = new y(Widget.class, table.d());

    /** Pre-defined fields */
    public static final r.d rowIdField = new r.d(schema, "rowid");
    public static final r.c_2 widgetIdField;
    public static final r.d updatedAtField;
    public static final r.g labelField;

    protected static final l storage;

    public static final Parcelable.Creator<Widget> CREATOR;

    static {
        table.a(rowIdField);
        widgetIdField = new r.c_2(schema, "widgetId");
        updatedAtField = new r.d(schema, "updatedAt");
        labelField = new r.g(schema, "label");
        FIELDS[0] = rowIdField;
        FIELDS[1] = widgetIdField;
        FIELDS[2] = updatedAtField;
        FIELDS[3] = labelField;
        new Widget();
        storage = new ContentValuesStorage();
        CREATOR = new com.yahoo.squidb.android.b_2<>(Widget.class);
    }

    public Widget() {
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
        // The cast throws ClassCastException if super.h() returns anything other than a Widget.
        return (Widget) super.h();
    }
}
