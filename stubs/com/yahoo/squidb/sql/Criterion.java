// Stand-in for SquiDB's com.yahoo.squidb.sql.Criterion: a WHERE condition whose values are kept as
// bound arguments. Written from this project's callers.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Criterion {

    /** Appends this condition to sql, with a "?" for each value added to args. */
    public abstract void appendToSql(StringBuilder sql, List<Object> args);

    public Criterion and(Criterion other) {
        return and(this, other);
    }

    public Criterion or(Criterion other) {
        return or(this, other);
    }

    public static Criterion and(Criterion... criteria) {
        return join(" AND ", criteria);
    }

    public static Criterion or(Criterion... criteria) {
        return join(" OR ", criteria);
    }

    /** A selection as a content provider receives it, "?" bound to selectionArgs in order. */
    public static Criterion fromRawSelection(final String selection, final String[] selectionArgs) {
        return new Criterion() {
            @Override
            public void appendToSql(StringBuilder sql, List<Object> args) {
                sql.append('(').append(selection).append(')');
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
            }
        };
    }

    static Criterion raw(final String sqlText) {
        return new Criterion() {
            @Override
            public void appendToSql(StringBuilder sql, List<Object> args) {
                sql.append(sqlText);
            }
        };
    }

    static Criterion binary(final Field<?> field, final String operator, final Object value) {
        return new Criterion() {
            @Override
            public void appendToSql(StringBuilder sql, List<Object> args) {
                sql.append(field.getExpression()).append(operator);
                appendValue(sql, args, value);
            }
        };
    }

    private static Criterion join(final String operator, final Criterion... criteria) {
        final List<Criterion> list = new ArrayList<>();
        for (Criterion c : criteria) {
            if (c != null) {
                list.add(c);
            }
        }
        return new Criterion() {
            @Override
            public void appendToSql(StringBuilder sql, List<Object> args) {
                sql.append('(');
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) {
                        sql.append(operator);
                    }
                    list.get(i).appendToSql(sql, args);
                }
                sql.append(')');
            }
        };
    }

    static void appendValue(StringBuilder sql, List<Object> args, Object value) {
        if (value instanceof Field) {
            sql.append(((Field<?>) value).getExpression());
        } else {
            sql.append('?');
            args.add(value);
        }
    }
}
