// Stand-in for SquiDB's com.yahoo.squidb.sql.Property and its typed kinds: a column of a model's
// table. Written from this project's callers.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.ICursor;

public abstract class Property<TYPE> extends Field<TYPE> {

    public final TableModelName tableModelName;
    protected final String columnDefinition;

    protected Property(TableModelName tableModelName, String name) {
        this(tableModelName, name, null);
    }

    protected Property(TableModelName tableModelName, String name, String columnDefinition) {
        super(name);
        this.tableModelName = tableModelName;
        this.columnDefinition = columnDefinition;
    }

    /** SQLite type of the column. */
    protected abstract String getSqlType();

    /** "name TYPE [definition]" as used in CREATE TABLE and ALTER TABLE ... ADD. */
    public String getColumnSql() {
        String sql = getName() + " " + getSqlType();
        return columnDefinition == null || columnDefinition.isEmpty() ? sql : sql + " " + columnDefinition;
    }

    /** Reads this column's value at the cursor's current row, null for NULL. */
    public abstract TYPE readFromCursor(ICursor cursor, int columnIndex);

    /** Converts a stored value (for example an Integer default of a REAL column) to this kind. */
    public abstract TYPE cast(Object value);

    public static class LongProperty extends Property<Long> {
        public LongProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name);
        }

        public LongProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }

        @Override
        public Long readFromCursor(ICursor cursor, int columnIndex) {
            return cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex);
        }

        @Override
        public Long cast(Object value) {
            if (value == null || value instanceof Long) {
                return (Long) value;
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? 1L : 0L;
            }
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }
    }

    public static class IntegerProperty extends Property<Integer> {
        public IntegerProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name);
        }

        public IntegerProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }

        @Override
        public Integer readFromCursor(ICursor cursor, int columnIndex) {
            return cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
        }

        @Override
        public Integer cast(Object value) {
            if (value == null || value instanceof Integer) {
                return (Integer) value;
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? 1 : 0;
            }
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
        }
    }

    public static class DoubleProperty extends Property<Double> {
        public DoubleProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name);
        }

        public DoubleProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "REAL";
        }

        @Override
        public Double readFromCursor(ICursor cursor, int columnIndex) {
            return cursor.isNull(columnIndex) ? null : cursor.getDouble(columnIndex);
        }

        @Override
        public Double cast(Object value) {
            if (value == null || value instanceof Double) {
                return (Double) value;
            }
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
        }
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name);
        }

        public StringProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "TEXT";
        }

        @Override
        public String readFromCursor(ICursor cursor, int columnIndex) {
            return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
        }

        @Override
        public String cast(Object value) {
            return value == null ? null : value.toString();
        }
    }

    /** Stored as INTEGER 0 or 1. */
    public static class BooleanProperty extends Property<Boolean> {
        public BooleanProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name);
        }

        public BooleanProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }

        @Override
        public Boolean readFromCursor(ICursor cursor, int columnIndex) {
            return cursor.isNull(columnIndex) ? null : Boolean.valueOf(cursor.getInt(columnIndex) != 0);
        }

        @Override
        public Boolean cast(Object value) {
            if (value == null || value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return Boolean.valueOf(((Number) value).intValue() != 0);
            }
            return Boolean.valueOf(value.toString());
        }
    }

    public static class BlobProperty extends Property<byte[]> {
        public BlobProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name);
        }

        public BlobProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "BLOB";
        }

        @Override
        public byte[] readFromCursor(ICursor cursor, int columnIndex) {
            return cursor.isNull(columnIndex) ? null : cursor.getBlob(columnIndex);
        }

        @Override
        public byte[] cast(Object value) {
            return (byte[]) value;
        }
    }
}
