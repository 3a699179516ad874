// Stand-in for SquiDB's com.yahoo.squidb.sql.CompiledStatement: SQL text with its bound arguments.
package com.yahoo.squidb.sql;

public final class CompiledStatement {

    public final String sql;
    public final Object[] sqlArgs;

    public CompiledStatement(String sql, Object[] sqlArgs) {
        this.sql = sql;
        this.sqlArgs = sqlArgs;
    }
}
