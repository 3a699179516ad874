// Stand-in for SquiDB's com.yahoo.squidb.android.AndroidOpenHelper: a SQLiteOpenHelper that hands
// its callbacks to a SquidDatabase. Written from this project's callers.
package com.yahoo.squidb.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

public class AndroidOpenHelper extends SQLiteOpenHelper implements ISQLiteOpenHelper {

    private final Context context;
    private final SquidDatabase.OpenHelperDelegate delegate;

    public AndroidOpenHelper(Context context, String name, SquidDatabase.OpenHelperDelegate delegate,
            int version) {
        super(context, name, null, version);
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        delegate.onConfigure(new SQLiteDatabaseAdapter(db));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        delegate.onCreate(new SQLiteDatabaseAdapter(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.onUpgrade(new SQLiteDatabaseAdapter(db), oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.onDowngrade(new SQLiteDatabaseAdapter(db), oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        delegate.onOpen(new SQLiteDatabaseAdapter(db));
    }

    @Override
    public ISQLiteDatabase openForWriting() {
        return new SQLiteDatabaseAdapter(getWritableDatabase());
    }

    @Override
    public String getDatabasePath() {
        return context.getDatabasePath(getDatabaseName()).getAbsolutePath();
    }

    @Override
    public boolean deleteDatabase() {
        close();
        return context.deleteDatabase(getDatabaseName());
    }
}
