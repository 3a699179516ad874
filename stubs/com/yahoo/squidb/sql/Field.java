// Stand-in for SquiDB's com.yahoo.squidb.sql.Field (squidb 3.x): a named SQL expression that can be
// selected and compared. Written from this project's callers.
package com.yahoo.squidb.sql;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Field<TYPE> {

    protected final String expression;
    protected final String alias;

    protected Field(String expression) {
        this(expression, null);
    }

    protected Field(String expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public static <T> Field<T> field(String name) {
        return new Field<>(name);
    }

    public String getExpression() {
        return expression;
    }

    /** The alias when there is one, else the expression (for a column: its name). */
    public String getName() {
        return alias != null ? alias : expression;
    }

    public Field<TYPE> as(String newAlias) {
        return new Field<>(expression, newAlias);
    }

    /** The form used in a SELECT list. */
    public String getSelectSql() {
        return alias != null && !alias.equals(expression) ? expression + " AS " + alias : expression;
    }

    public Criterion eq(Object value) {
        return value == null ? isNull() : Criterion.binary(this, " = ", value);
    }

    public Criterion isNull() {
        return Criterion.raw(expression + " IS NULL");
    }

    public Criterion in(Object... values) {
        return in(Arrays.asList(values));
    }

    public Criterion in(Collection<?> values) {
        return new Criterion() {
            @Override
            public void appendToSql(StringBuilder sql, List<Object> args) {
                sql.append(expression).append(" IN (");
                boolean first = true;
                for (Object value : values) {
                    if (!first) {
                        sql.append(", ");
                    }
                    first = false;
                    appendValue(sql, args, value);
                }
                sql.append(')');
            }
        };
    }

    @Override
    public String toString() {
        return getSelectSql();
    }
}
