// Stand-in for SquiDB's com.yahoo.squidb.data.ISQLiteDatabase: the open database handed to
// SquidDatabase's open callbacks. Written from this project's callers.
package com.yahoo.squidb.data;

public interface ISQLiteDatabase {
    void execSQL(String sql);
    void execSQL(String sql, Object[] bindArgs);
    void beginTransaction();
    void setTransactionSuccessful();
    void endTransaction();
    boolean inTransaction();
    int getVersion();
    String getPath();
    boolean isOpen();
    void close();
    /** The platform database underneath (android.database.sqlite.SQLiteDatabase). */
    Object getWrappedObject();
}
