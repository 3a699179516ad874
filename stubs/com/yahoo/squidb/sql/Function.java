// Stand-in for SquiDB's com.yahoo.squidb.sql.Function: an SQL function used as a selected field.
// Written from this project's callers.
package com.yahoo.squidb.sql;

public class Function<TYPE> extends Field<TYPE> {

    protected Function(String expression, String alias) {
        super(expression, alias);
    }

    public static <T> Function<T> rawFunction(String expression) {
        return new Function<>(expression, null);
    }

    public static Function<Integer> count() {
        return new Function<>("COUNT(*)", null);
    }

    @Override
    public Function<TYPE> as(String newAlias) {
        return new Function<>(expression, newAlias);
    }
}
