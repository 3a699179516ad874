// Stand-in for SquiDB's com.yahoo.squidb.sql.Table: a model's table, its columns and row id column.
// Written from this project's callers.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class Table extends SqlTable<TableModel> {

    private final Property<?>[] properties;
    private final String tableConstraint;
    private Property.LongProperty rowIdProperty;

    /** properties is kept, not copied: generated models fill the array after this call. */
    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name,
            String tableConstraint) {
        super(modelClass, name);
        this.properties = properties;
        this.tableConstraint = tableConstraint;
    }

    public Property<?>[] getProperties() {
        return properties;
    }

    @Override
    public Field<?>[] getFields() {
        return properties;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    public Property.LongProperty getRowIdProperty() {
        return rowIdProperty;
    }

    /** CREATE TABLE statement; an implicit "rowid" gets no column of its own. */
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append('(');
        boolean first = true;
        for (Property<?> property : properties) {
            if (property == rowIdProperty && "rowid".equalsIgnoreCase(property.getName())) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            first = false;
            if (property == rowIdProperty) {
                sql.append(property.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(property.getColumnSql());
            }
        }
        if (tableConstraint != null && !tableConstraint.isEmpty()) {
            sql.append(", ").append(tableConstraint);
        }
        return sql.append(')').toString();
    }
}
