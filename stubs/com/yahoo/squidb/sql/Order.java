// Stand-in for SquiDB's com.yahoo.squidb.sql.Order: one ORDER BY term. Written from this project's
// callers.
package com.yahoo.squidb.sql;

public class Order {

    private final String expression;
    private final String direction;

    private Order(String expression, String direction) {
        this.expression = expression;
        this.direction = direction;
    }

    private static String expressionOf(Object expression) {
        return expression instanceof Field ? ((Field<?>) expression).getExpression() : String.valueOf(expression);
    }

    public static Order asc(Object expression) {
        return new Order(expressionOf(expression), " ASC");
    }

    /** An ORDER BY clause as a content provider receives it. */
    public static Order fromExpression(String expression) {
        return new Order(expression, "");
    }

    public String toSql() {
        return expression + direction;
    }
}
