// Stand-in for SquiDB's com.yahoo.squidb.data.SquidDatabase: opens, creates and upgrades a SQLite
// database from its Table list and reads and writes models, values always bound as arguments.
// Written from this project's callers, on android.database.sqlite.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.yahoo.squidb.android.SquidCursorWrapper;
import com.yahoo.squidb.sql.CompiledStatement;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Delete;
import com.yahoo.squidb.sql.Function;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SquidDatabase {

    /** Thrown (through onMigrationFailed) when onUpgrade or onDowngrade fails. */
    public static class MigrationFailedException extends RuntimeException {
        public final String dbName;
        public final int oldVersion;
        public final int newVersion;

        public MigrationFailedException(String dbName, int oldVersion, int newVersion, Throwable cause) {
            super("Failed to migrate " + dbName + " from version " + oldVersion + " to " + newVersion, cause);
            this.dbName = dbName;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
        }
    }

    /** Receives the open helper's callbacks. */
    public final class OpenHelperDelegate {

        private OpenHelperDelegate() {
        }

        public void onConfigure(ISQLiteDatabase db) {
            database = db;
            SquidDatabase.this.onConfigure(db);
        }

        /**
         * Runs only each table's CREATE TABLE statement before onTablesCreated, unlike SquiDB,
         * whose SquidDatabase also creates the views and indexes the database declares.
         */
        public void onCreate(ISQLiteDatabase db) {
            database = db;
            for (Table table : getTables()) {
                db.execSQL(table.getCreateTableSql());
            }
            onTablesCreated(db);
        }

        public void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            database = db;
            migrate(db, oldVersion, newVersion, true);
        }

        public void onDowngrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            database = db;
            migrate(db, oldVersion, newVersion, false);
        }

        public void onOpen(ISQLiteDatabase db) {
            database = db;
            onDatabaseOpen(db);
        }
    }

    private ISQLiteOpenHelper helper;
    private ISQLiteDatabase database;

    public abstract String getName();

    protected abstract int getVersion();

    protected abstract Table[] getTables();

    protected abstract boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion);

    protected boolean onDowngrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    protected abstract ISQLiteOpenHelper createOpenHelper(String databaseName,
            OpenHelperDelegate delegate, int version);

    protected void onConfigure(ISQLiteDatabase db) {
    }

    protected void onTablesCreated(ISQLiteDatabase db) {
    }

    protected void onDatabaseOpen(ISQLiteDatabase db) {
    }

    /** By default a failed migration is thrown on to the caller that opened the database. */
    protected void onMigrationFailed(MigrationFailedException failure) {
        throw failure;
    }

    private void migrate(ISQLiteDatabase db, int oldVersion, int newVersion, boolean up) {
        boolean success = false;
        Throwable thrown = null;
        try {
            success = up ? onUpgrade(db, oldVersion, newVersion) : onDowngrade(db, oldVersion, newVersion);
        } catch (RuntimeException e) {
            thrown = e;
        }
        if (!success) {
            onMigrationFailed(new MigrationFailedException(getName(), oldVersion, newVersion, thrown));
        }
    }

    // ---- opening and closing

    /** The open database, opening (and creating or upgrading) it on first use. */
    protected synchronized ISQLiteDatabase getDatabase() {
        if (database == null) {
            try {
                database = getOpenHelper().openForWriting();
            } catch (RuntimeException e) {
                database = null;
                throw e;
            }
        }
        return database;
    }

    private synchronized ISQLiteOpenHelper getOpenHelper() {
        if (helper == null) {
            helper = createOpenHelper(getName(), new OpenHelperDelegate(), getVersion());
        }
        return helper;
    }

    /**
     * Every transaction, query, insert, update and delete goes through the android.database.sqlite
     * handle unwrapped here, so this stub works only when getWrappedObject returns an Android
     * SQLiteDatabase, unlike SquiDB, whose SquidDatabase works through the ISQLiteDatabase
     * interface.
     */
    private SQLiteDatabase sqlite() {
        return (SQLiteDatabase) getDatabase().getWrappedObject();
    }

    public String getDatabasePath() {
        return getOpenHelper().getDatabasePath();
    }

    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        database = null;
    }

    /**
     * Copies the database file and its -journal, -shm and -wal companions into toDir, holding the
     * database while it copies.
     */
    public synchronized boolean copyDatabase(File toDir) {
        if (!toDir.isDirectory() && !toDir.mkdirs()) {
            return false;
        }
        File dbFile = new File(getDatabasePath());
        try {
            for (String suffix : new String[]{"", "-journal", "-shm", "-wal"}) {
                File source = new File(dbFile.getPath() + suffix);
                if (source.exists()) {
                    copyFile(source, new File(toDir, source.getName()));
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    // ---- schema helpers for migrations

    protected boolean tryExecSql(String sql) {
        try {
            getDatabase().execSQL(sql);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    protected boolean tryAddColumn(Property<?> property) {
        return tryExecSql("ALTER TABLE " + property.tableModelName.tableName + " ADD " + property.getColumnSql());
    }

    // ---- transactions

    public void beginTransaction() {
        sqlite().beginTransaction();
    }

    public void setTransactionSuccessful() {
        sqlite().setTransactionSuccessful();
    }

    public void endTransaction() {
        sqlite().endTransaction();
    }

    public boolean inTransaction() {
        return sqlite().inTransaction();
    }

    // ---- reading

    protected Table getTable(Class<?> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass() == modelClass) {
                return table;
            }
        }
        for (Table table : getTables()) {
            if (modelClass.isAssignableFrom(table.getModelClass())) {
                return table;
            }
        }
        throw new UnsupportedOperationException("No table for " + modelClass + " in " + getName());
    }

    /** Runs query; with no FROM, it reads modelClass's table. The caller closes the cursor. */
    public <TYPE extends AbstractModel> SquidCursor<TYPE> query(Class<TYPE> modelClass, Query query) {
        if (query.getTable() == null) {
            query.from(getTable(modelClass));
        }
        CompiledStatement compiled = query.compile();
        Cursor cursor = rawQuery(compiled.sql, compiled.sqlArgs);
        return new SquidCursor<>(new SquidCursorWrapper(cursor), modelClass, query.getFields());
    }

    /** The first row of query, or null. */
    public <TYPE extends AbstractModel> TYPE fetchByQuery(Class<TYPE> modelClass, Query query) {
        SquidCursor<TYPE> cursor = query(modelClass, query.limit(1));
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TYPE model = modelClass.newInstance();
            model.readPropertiesFromCursor(cursor);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    /** The row with this id (all columns when no property is named), or null. */
    public <TYPE extends TableModel> TYPE fetch(Class<TYPE> modelClass, long id, Property<?>... properties) {
        Table table = getTable(modelClass);
        Query query = (properties == null || properties.length == 0 ? Query.select(table.getProperties())
                : Query.select(properties)).from(table).where(table.getRowIdProperty().eq(id));
        return fetchByQuery(modelClass, query);
    }

    public int count(Class<? extends AbstractModel> modelClass, Criterion criterion) {
        Query query = Query.select(Function.count()).from(getTable(modelClass)).where(criterion);
        CompiledStatement compiled = query.compile();
        try (Cursor cursor = rawQuery(compiled.sql, compiled.sqlArgs)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public int countAll(Class<? extends AbstractModel> modelClass) {
        return count(modelClass, null);
    }

    // ---- writing

    public boolean persist(TableModel item) {
        return persistWithOnConflict(item, null);
    }

    /** Inserts an unsaved model (no row id) or updates a saved one; false when nothing was written. */
    public boolean persistWithOnConflict(TableModel item, TableStatement.ConflictAlgorithm conflictAlgorithm) {
        return item.isSaved() ? updateRow(item, conflictAlgorithm) : insertRow(item, conflictAlgorithm);
    }

    protected boolean insertRow(TableModel item, TableStatement.ConflictAlgorithm conflictAlgorithm) {
        Table table = getTable(item.getClass());
        String rowIdName = table.getRowIdProperty().getName();
        List<String> columns = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : item.getMergedValues().valueSet()) {
            if (!entry.getKey().equals(rowIdName)) {
                columns.add(entry.getKey());
                args.add(entry.getValue());
            }
        }
        StringBuilder sql = new StringBuilder("INSERT")
                .append(conflictAlgorithm == null ? "" : conflictAlgorithm.sql)
                .append(" INTO ").append(table.getName());
        if (columns.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" (").append(String.join(", ", columns)).append(") VALUES (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            sql.append(')');
        }
        long rowId;
        try (SQLiteStatement statement = sqlite().compileStatement(sql.toString())) {
            bindArgs(statement, args.toArray());
            rowId = statement.executeInsert();
        } catch (SQLException e) {
            return false;
        }
        if (rowId == -1) {
            return false;
        }
        item.setRowId(rowId);
        item.markSaved();
        return true;
    }

    protected boolean updateRow(TableModel item, TableStatement.ConflictAlgorithm conflictAlgorithm) {
        if (!item.isModified()) {
            return true;
        }
        Table table = getTable(item.getClass());
        int rows;
        try {
            rows = updateWhere(table, table.getRowIdProperty().eq(item.getRowId()), item, conflictAlgorithm);
        } catch (SQLException e) {
            return false;
        }
        if (rows > 0) {
            item.markSaved();
        }
        return rows > 0;
    }

    /** Writes template's set values to every row matching where; returns the rows changed. */
    public int update(Criterion where, TableModel template) {
        return updateWhere(getTable(template.getClass()), where, template, null);
    }

    private int updateWhere(Table table, Criterion where, TableModel template,
            TableStatement.ConflictAlgorithm conflictAlgorithm) {
        ValuesStorage setValues = template.getSetValues();
        if (setValues == null || setValues.size() == 0) {
            return 0;
        }
        String rowIdName = table.getRowIdProperty().getName();
        StringBuilder sql = new StringBuilder("UPDATE")
                .append(conflictAlgorithm == null ? "" : conflictAlgorithm.sql)
                .append(' ').append(table.getName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : setValues.valueSet()) {
            if (entry.getKey().equals(rowIdName)) {
                continue;
            }
            sql.append(args.isEmpty() ? "" : ", ").append(entry.getKey()).append(" = ?");
            args.add(entry.getValue());
        }
        if (args.isEmpty()) {
            return 0;
        }
        if (where != null) {
            sql.append(" WHERE ");
            where.appendToSql(sql, args);
        }
        return executeUpdateDelete(sql.toString(), args.toArray());
    }

    public boolean delete(Class<? extends TableModel> modelClass, long id) {
        Table table = getTable(modelClass);
        return deleteWhere(modelClass, table.getRowIdProperty().eq(id)) > 0;
    }

    public int deleteWhere(Class<? extends TableModel> modelClass, Criterion where) {
        return delete(Delete.from(getTable(modelClass)).where(where));
    }

    public int delete(Delete delete) {
        CompiledStatement compiled = delete.compile();
        return executeUpdateDelete(compiled.sql, compiled.sqlArgs);
    }

    // ---- SQL with bound arguments

    private int executeUpdateDelete(String sql, Object[] args) {
        try (SQLiteStatement statement = sqlite().compileStatement(sql)) {
            bindArgs(statement, args);
            return statement.executeUpdateDelete();
        }
    }

    private Cursor rawQuery(String sql, final Object[] args) {
        return sqlite().rawQueryWithFactory((db, driver, editTable, query) -> {
            bindArgs(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private static void bindArgs(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int index = i + 1;
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof Boolean) {
                program.bindLong(index, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Double || arg instanceof Float) {
                program.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof byte[]) {
                program.bindBlob(index, (byte[]) arg);
            } else if (arg instanceof Enum) {
                program.bindString(index, ((Enum<?>) arg).name());
            } else {
                program.bindString(index, arg.toString());
            }
        }
    }
}
