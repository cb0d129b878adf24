/*
 * Extends SQLiteOpenHelper and keeps the SQLiteDatabase obtained from getWritableDatabase or
 * handed to a schema callback. Query, insert, update, delete, transaction and exec calls are
 * forwarded to it. While no database is held, most of these return null or -1 or do nothing;
 * queryNumEntries and getDatabaseSize have no such check. Schema callbacks store the database
 * before notifying the listener, so the listener can run SQL through this wrapper while the helper
 * is still opening.
 */
package com.nornera.android.core.data.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * This class wraps SQLiteDatabase and forwards the open helper callbacks to a listener.
 */
public class SQLiteDatabaseWrapper extends SQLiteOpenHelper {

    /**
     * Null until openDatabase or a schema callback sets it. closeDatabase closes it but keeps the
     * reference, which is why isOpen checks both.
     */
    private SQLiteDatabase database;

    private SQLiteDatabaseListener listener;

    /**
     * Holds the version passed at construction, which is what getDatabaseVersion reports rather
     * than a value read from the file.
     */
    private final int version;

    SQLiteDatabaseWrapper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.version = version;
    }

    public int getDatabaseVersion() {
        return this.version;
    }

    @Override
    public String getDatabaseName() {
        return super.getDatabaseName();
    }

    /**
     * Length in bytes of the main database file at its path; File.length gives 0 for a missing
     * file.
     */
    public long getDatabaseSize() {
        File databaseFile = new File(database.getPath());
        return databaseFile.length();
    }

    void setListener(SQLiteDatabaseListener listener) {
        this.listener = listener;
    }

    /**
     * getWritableDatabase may run onCreate, onUpgrade or onDowngrade first, and those store the
     * database before the assignment here does.
     */
    public SQLiteDatabaseWrapper openDatabase() {
        database = getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Cursor rawQuery(String completeQuery) {
        return rawQueryWithArgs(completeQuery, null);
    }

    /**
     * selectionArgs are bound in order to the ? placeholders in the query.
     */
    Cursor rawQueryWithArgs(String completeQuery, String[] selectionArgs) {
        if (database != null) {
            return database.rawQuery(completeQuery, selectionArgs);
        }
        return null;
    }

    public Cursor queryAll(String dbTable) {
        // Selects all columns of all rows, with no ordering.
        return query(dbTable, null, null, null, null, null, null, null);
    }

    public Cursor query(String dbTable, String[] dbColumns, String where, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
        if (database != null) {
            return database.query(dbTable, dbColumns, where, whereArgs, groupBy, having, orderBy, limit);
        }
        return null;
    }

    public Cursor query(String dbTable, String[] dbColumns, String where, String[] whereArgs, String groupBy, String having, String orderBy) {
        return query(dbTable, dbColumns, where, whereArgs, groupBy, having, orderBy, null);
    }

    public int delete(String dbTable, String where, String[] whereArgs) {
        if (database != null) {
            return database.delete(dbTable, where, whereArgs);
        }
        // -1 tells "no database" apart from zero rows deleted.
        return -1;
    }

    public int deleteAll(String dbTable) {
        // A null where clause makes SQLiteDatabase.delete remove every row.
        return delete(dbTable, null, null);
    }

    public void beginTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    public long insert(String dbTable, ContentValues cv) {
        if (database != null) {
            return database.insert(dbTable, null, cv);
        }
        // Matches SQLiteDatabase.insert, which also returns -1 on failure.
        return -1;
    }

    public void execSQL(String sql) {
        if (database != null) {
            database.execSQL(sql);
        }
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    public long queryNumEntries(String dbTable) {
        return DatabaseUtils.queryNumEntries(database, dbTable);
    }

    public int update(String dbTable, ContentValues cv, String selectionClause, String[] selectionArgs) {
        if (database != null) {
            return database.update(dbTable, cv, selectionClause, selectionArgs);
        }
        return -1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored before notifying the listener so that its execSQL calls reach this database.
        database = db;
        if (listener != null) {
            listener.onCreate(this);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database = db;
        if (listener != null) {
            listener.onUpgrade(this, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database = db;
        if (listener != null) {
            listener.onDowngrade(this, oldVersion, newVersion);
        }
    }

}
