// Stand-in for SquiDB's com.yahoo.squidb.sql.Delete: a DELETE statement. Written from this
// project's callers.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

public class Delete {

    private final Table table;
    private final List<Criterion> criteria = new ArrayList<>();

    private Delete(Table table) {
        this.table = table;
    }

    public static Delete from(Table table) {
        return new Delete(table);
    }

    public Delete where(Criterion criterion) {
        if (criterion != null) {
            criteria.add(criterion);
        }
        return this;
    }

    public Table getTable() {
        return table;
    }

    public CompiledStatement compile() {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(table.getName());
        List<Object> args = new ArrayList<>();
        Query.appendWhere(sql, args, criteria);
        return new CompiledStatement(sql.toString(), args.toArray());
    }
}
