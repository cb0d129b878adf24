/*
 * Receives the schema callbacks that SQLiteDatabaseWrapper forwards from SQLiteOpenHelper, passing
 * the wrapper instead of the raw database.
 */
package com.nornera.android.core.data.local.database;

public interface SQLiteDatabaseListener {

    public void onCreate(SQLiteDatabaseWrapper db);

    public void onUpgrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion);

}
