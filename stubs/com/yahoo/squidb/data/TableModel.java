// Stand-in for SquiDB's com.yahoo.squidb.data.TableModel: a model stored in a table, known by its
// row id. Written from this project's callers.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

public abstract class TableModel extends AbstractModel {

    /** Row id of a model not yet saved. */
    public static final long NO_ID = 0;

    public abstract Property.LongProperty getRowIdProperty();

    public long getRowId() {
        Long id = get(getRowIdProperty(), false);
        return id == null ? NO_ID : id;
    }

    /** NO_ID removes the row id, so the next persist inserts a new row. */
    public TableModel setRowId(long rowId) {
        if (rowId == NO_ID) {
            clearValue(getRowIdProperty());
        } else {
            set(getRowIdProperty(), rowId);
        }
        return this;
    }

    public boolean isSaved() {
        return getRowId() != NO_ID;
    }
}
