// Stand-in for SquiDB's com.yahoo.squidb.sql.Query: a SELECT turned into SQL with bound arguments.
// Written from this project's callers.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Query {

    /** A limit of -1: no limit. */
    public static final Field<Integer> NO_LIMIT = Field.field("-1");

    private final List<Field<?>> fields = new ArrayList<>();
    private SqlTable<?> table;
    private final List<Criterion> criteria = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private Field<Integer> limit = NO_LIMIT;

    private Query(List<? extends Field<?>> fields) {
        if (fields != null) {
            this.fields.addAll(fields);
        }
    }

    public static Query select(Field<?>... fields) {
        return new Query(fields == null ? null : Arrays.asList(fields));
    }

    public static Query select(List<? extends Field<?>> fields) {
        return new Query(fields);
    }

    public Query from(SqlTable<?> table) {
        this.table = table;
        return this;
    }

    /** Adds a condition; several are joined with AND. */
    public Query where(Criterion criterion) {
        if (criterion != null) {
            criteria.add(criterion);
        }
        return this;
    }

    public Query orderBy(Order... orders) {
        this.orders.addAll(Arrays.asList(orders));
        return this;
    }

    public Query limit(int limit) {
        return limit(Field.<Integer>field(Integer.toString(limit)));
    }

    public Query limit(Field<Integer> limit) {
        this.limit = limit == null ? NO_LIMIT : limit;
        return this;
    }

    public SqlTable<?> getTable() {
        return table;
    }

    /** The selected fields; with none given, every field of the table. */
    public List<Field<?>> getFields() {
        if (fields.isEmpty() && table != null) {
            return Collections.unmodifiableList(Arrays.<Field<?>>asList(table.getFields()));
        }
        return Collections.unmodifiableList(fields);
    }

    /**
     * This compile takes no argument, while SquiDB's Query compiles against a CompileContext
     * passed in by the caller.
     */
    public CompiledStatement compile() {
        StringBuilder sql = new StringBuilder("SELECT ");
        List<Field<?>> selected = getFields();
        if (selected.isEmpty()) {
            sql.append('*');
        } else {
            for (int i = 0; i < selected.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(selected.get(i).getSelectSql());
            }
        }
        if (table != null) {
            sql.append(" FROM ").append(table.getName());
        }
        List<Object> args = new ArrayList<>();
        appendWhere(sql, args, criteria);
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orders.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(orders.get(i).toSql());
            }
        }
        // Only a LIMIT is ever written here; this stub has no OFFSET, GROUP BY, HAVING, DISTINCT
        // or joins, all of which SquiDB's Query can add to the statement.
        if (!NO_LIMIT.getExpression().equals(limit.getExpression())) {
            sql.append(" LIMIT ").append(limit.getExpression());
        }
        return new CompiledStatement(sql.toString(), args.toArray());
    }

    static void appendWhere(StringBuilder sql, List<Object> args, List<Criterion> criteria) {
        if (criteria.isEmpty()) {
            return;
        }
        sql.append(" WHERE ");
        for (int i = 0; i < criteria.size(); i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            criteria.get(i).appendToSql(sql, args);
        }
    }

    @Override
    public String toString() {
        return compile().sql;
    }
}
