// Stand-in for SquiDB's com.yahoo.squidb.sql.TableStatement (its ConflictAlgorithm only). Written
// from this project's callers.
package com.yahoo.squidb.sql;

public abstract class TableStatement {

    public enum ConflictAlgorithm {
        NONE(""), ROLLBACK(" OR ROLLBACK"), ABORT(" OR ABORT"), FAIL(" OR FAIL"), IGNORE(" OR IGNORE"),
        REPLACE(" OR REPLACE");

        public final String sql;

        ConflictAlgorithm(String sql) {
            this.sql = sql;
        }
    }
}
