// Stand-in for SquiDB's com.yahoo.squidb.sql.SqlUtils. Written from this project's callers.
package com.yahoo.squidb.sql;

public final class SqlUtils {

    private SqlUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
