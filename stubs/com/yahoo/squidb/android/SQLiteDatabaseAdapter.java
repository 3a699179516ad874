// Stand-in for SquiDB's com.yahoo.squidb.android.SQLiteDatabaseAdapter: an
// android.database.sqlite.SQLiteDatabase seen as an ISQLiteDatabase. Written from this project's
// callers.
package com.yahoo.squidb.android;

import android.database.sqlite.SQLiteDatabase;

import com.yahoo.squidb.data.ISQLiteDatabase;

/**
 * This adapter passes on only these calls, while SquiDB's own adapter also runs queries, inserts,
 * updates and deletes on the wrapped database.
 */
public class SQLiteDatabaseAdapter implements ISQLiteDatabase {

    private final SQLiteDatabase db;

    public SQLiteDatabaseAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    @Override public void execSQL(String sql) { db.execSQL(sql); }
    @Override public void execSQL(String sql, Object[] bindArgs) { db.execSQL(sql, bindArgs); }
    @Override public void beginTransaction() { db.beginTransaction(); }
    @Override public void setTransactionSuccessful() { db.setTransactionSuccessful(); }
    @Override public void endTransaction() { db.endTransaction(); }
    @Override public boolean inTransaction() { return db.inTransaction(); }
    @Override public int getVersion() { return db.getVersion(); }
    @Override public String getPath() { return db.getPath(); }
    @Override public boolean isOpen() { return db.isOpen(); }
    @Override public void close() { db.close(); }
    @Override public Object getWrappedObject() { return db; }
}
