// Stand-in for SquiDB's com.yahoo.squidb.sql.SqlTable: something a query can select from.
// Written from this project's callers.
package com.yahoo.squidb.sql;

public abstract class SqlTable<T> {

    protected final Class<? extends T> modelClass;
    protected final String name;

    protected SqlTable(Class<? extends T> modelClass, String name) {
        this.modelClass = modelClass;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Class<? extends T> getModelClass() {
        return modelClass;
    }

    /** The fields a "SELECT *" on this table yields. */
    public abstract Field<?>[] getFields();
}
