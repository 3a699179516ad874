// Stand-in for SquiDB's com.yahoo.squidb.data.ISQLiteOpenHelper: opens the database file.
// Written from this project's callers.
package com.yahoo.squidb.data;

public interface ISQLiteOpenHelper {
    ISQLiteDatabase openForWriting();
    String getDatabasePath();
    boolean deleteDatabase();
    void close();
}
