// Stand-in for SquiDB's com.yahoo.squidb.data.SquidCursor: a cursor that reads values by the
// fields it was queried with. Written from this project's callers.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Property;

import java.util.List;

public class SquidCursor<TYPE extends AbstractModel> implements ICursor {

    private final ICursor cursor;
    private final List<? extends Field<?>> fields;

    /**
     * The modelHint argument is ignored in this stub, whereas SquiDB's SquidCursor keeps it as the
     * model class the cursor reports for its rows.
     */
    public SquidCursor(ICursor cursor, Class<TYPE> modelHint, List<? extends Field<?>> fields) {
        this.cursor = cursor;
        this.fields = fields;
    }

    /** The value of field at the current row; null for NULL. */
    @SuppressWarnings("unchecked")
    public <T> T get(Field<T> field) {
        int index = cursor.getColumnIndexOrThrow(field.getName());
        if (field instanceof Property) {
            return ((Property<T>) field).readFromCursor(cursor, index);
        }
        switch (cursor.getType(index)) {
            case 0: // NULL
                return null;
            case 1: // INTEGER
                return (T) Long.valueOf(cursor.getLong(index));
            case 2: // FLOAT
                return (T) Double.valueOf(cursor.getDouble(index));
            case 4: // BLOB
                return (T) cursor.getBlob(index);
            default:
                return (T) cursor.getString(index);
        }
    }

    public List<? extends Field<?>> getFields() {
        return fields;
    }

    /** The cursor underneath (on Android a SquidCursorWrapper, which is an android Cursor). */
    public ICursor getCursor() {
        return cursor;
    }

    @Override public int getCount() { return cursor.getCount(); }
    @Override public int getPosition() { return cursor.getPosition(); }
    @Override public boolean move(int offset) { return cursor.move(offset); }
    @Override public boolean moveToPosition(int position) { return cursor.moveToPosition(position); }
    @Override public boolean moveToFirst() { return cursor.moveToFirst(); }
    @Override public boolean moveToLast() { return cursor.moveToLast(); }
    @Override public boolean moveToNext() { return cursor.moveToNext(); }
    @Override public boolean moveToPrevious() { return cursor.moveToPrevious(); }
    @Override public boolean isFirst() { return cursor.isFirst(); }
    @Override public boolean isLast() { return cursor.isLast(); }
    @Override public boolean isBeforeFirst() { return cursor.isBeforeFirst(); }
    @Override public boolean isAfterLast() { return cursor.isAfterLast(); }
    @Override public int getColumnIndex(String columnName) { return cursor.getColumnIndex(columnName); }
    @Override public int getColumnIndexOrThrow(String columnName) { return cursor.getColumnIndexOrThrow(columnName); }
    @Override public String getColumnName(int columnIndex) { return cursor.getColumnName(columnIndex); }
    @Override public String[] getColumnNames() { return cursor.getColumnNames(); }
    @Override public int getColumnCount() { return cursor.getColumnCount(); }
    @Override public byte[] getBlob(int columnIndex) { return cursor.getBlob(columnIndex); }
    @Override public String getString(int columnIndex) { return cursor.getString(columnIndex); }
    @Override public short getShort(int columnIndex) { return cursor.getShort(columnIndex); }
    @Override public int getInt(int columnIndex) { return cursor.getInt(columnIndex); }
    @Override public long getLong(int columnIndex) { return cursor.getLong(columnIndex); }
    @Override public float getFloat(int columnIndex) { return cursor.getFloat(columnIndex); }
    @Override public double getDouble(int columnIndex) { return cursor.getDouble(columnIndex); }
    @Override public int getType(int columnIndex) { return cursor.getType(columnIndex); }
    @Override public boolean isNull(int columnIndex) { return cursor.isNull(columnIndex); }
    @Override public void close() { cursor.close(); }
    @Override public boolean isClosed() { return cursor.isClosed(); }
}
