// Stand-in for SquiDB's com.yahoo.squidb.sql.TableModelName: the model class and table name a
// property belongs to. Written from this project's callers.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public final class TableModelName {

    public final Class<? extends TableModel> modelClass;
    public final String tableName;

    public TableModelName(Class<? extends TableModel> modelClass, String tableName) {
        this.modelClass = modelClass;
        this.tableName = tableName;
    }
}
