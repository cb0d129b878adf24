/*
 * Persists events as rows of one SQLite table, each holding a timestamp, an integer event type and
 * the value map serialized to a blob by BinaryUtils. insert writes rows and reports whether the
 * storage has reached its limits. dump reads every row back, groups the rows by event type and
 * records when it ran; clean then deletes rows stamped before that time. trim drops the oldest
 * rows once the count exceeds maxRows. On their normal path, operations pair the helper's
 * openDatabase with closeDatabase, and errors go to onUnexpectedError instead of being thrown. The
 * class registers itself as schema listener, so create, upgrade and downgrade build or rebuild the
 * table.
 */
package com.nornera.android.core.data.local.database;

import com.nornera.android.core.private_.StorageOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.communication.util.BinaryUtils;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.time.TimeProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DatabaseStorage implements Storage, SQLiteDatabaseListener {

    private static final String logTag = LogHelper.getTag(DatabaseStorage.class);

    private static final String EVENT_TABLE = "events";
    private static final String EVENT_COLUMN_ID = "_id";
    private static final String EVENT_COLUMN_TIMESTAMP = "timestamp";
    /**
     * The event type is stored in the column named "event_id"; dump uses this column as the
     * grouping key.
     */
    private static final String EVENT_COLUMN_TYPE = "event_id";
    private static final String EVENT_COLUMN_VALUES = "event_values";

    /**
     * Every database access goes through this helper, which counts opens and closes the file only
     * after a period with no use.
     */
    private LazyCloseSQLiteOpenHelper databaseHelper;

    /**
     * Row limit: insert reports "full" at or above it, and trim, once the count exceeds it, cuts
     * the table down to maxRows / 2 rows.
     */
    private int maxRows;

    /**
     * Byte limit for the database file, checked only by insert after each write.
     */
    private long maxSizeBytes;

    /**
     * Set by a successful dump and used by clean as a cutoff. It starts at Long.MAX_VALUE, so a
     * clean before any dump deletes every row stamped below that value.
     */
    @VisibleForTesting
    long lastDumpTime;

    private TimeProvider timeProvider;

    /**
     * Optional; while null, trim collects no before and after statistics.
     */
    private Listener listener;

    public DatabaseStorage(LazyCloseSQLiteOpenHelper databaseHelper, int maxRows, long maxSizeBytes,
                           TimeProvider timeProvider) {
        this(databaseHelper, maxRows, maxSizeBytes, timeProvider, null);
    }

    public DatabaseStorage(LazyCloseSQLiteOpenHelper databaseHelper, int maxRows, long maxSizeBytes,
                           TimeProvider timeProvider, Listener listener) {
        this.databaseHelper = databaseHelper;
        // Must happen before the first openDatabase, because the wrapper forwards onCreate only to
        // a listener that is already set, and without it the table would never be created.
        this.databaseHelper.setDatabaseListener(this);
        this.maxRows = maxRows;
        this.maxSizeBytes = maxSizeBytes;
        this.listener = listener;
        this.lastDumpTime = Long.MAX_VALUE;
        this.timeProvider = timeProvider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stores one row stamped with the current time and returns a code. Example with maxRows 1000:
     * when the count is 1000 after the write, the result is 2. A failed write returns 3 without
     * checking the limits.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized int insert(int eventType, Map<String, Serializable> values) {

        // Insert event
        long timestamp = timeProvider.currentTimeMillis();

        StorageEntry storageEntry = new StorageEntry();
        storageEntry.add(timestamp, values);

        boolean inserted = insertEntries(eventType, storageEntry);

        String message;
        int code;

        // Build result message
        if (inserted) {
            message = "Values saved successfully: ";
        } else {
            message = "Failure saving values: ";
        }

        // Return result code: 3 on failure, 2 when the storage is full, 1 otherwise
        if (!inserted) {
            code = 3;
        } else if (getEntryCount() >= maxRows || getDatabaseSize() >= maxSizeBytes) {
            code = 2;
        } else {
            code = 1;
        }

        return code;
    }

    /**
     * Reports one StorageOperation to the listener from the finally block. This also happens on
     * the early return when no database is available, and the operation is marked TRIM_ERROR when
     * anything throws.
     */
    @Override
    public synchronized void trim() {
        StorageOperation.Builder operationBuilder = new StorageOperation.Builder()
                .setOperation(StorageOperation.TRIM);

        if (listener != null) {
            fillStatsBefore(operationBuilder);
        }

        try {
            // Get database instance
            SQLiteDatabaseWrapper database = databaseHelper.openDatabase();
            if (database == null) {
                return;
            }

            // If the number of rows is greater than the maximum, delete the oldest events so that
            // only half of the maximum remains.

            long rowCount = database.queryNumEntries(EVENT_TABLE);

            // Example: maxRows 1000 and 1200 rows gives 1200 - 500 = 700 oldest rows deleted,
            // leaving 500. At exactly 1000 rows nothing is deleted.
            if ((rowCount > maxRows)) {
                database.execSQL(buildTrimQuery(rowCount - (maxRows / 2)));
            }

            databaseHelper.closeDatabase();

        } catch (Throwable t) {
            if (listener != null) {
                operationBuilder.setOperation(StorageOperation.TRIM_ERROR);
            }
            databaseHelper.onUnexpectedError(t);
        } finally {
            if (listener != null) {
                fillStatsAfter(operationBuilder);
                listener.onOperationPerformed(operationBuilder.build());
            }
        }
    }

    /**
     * Deletes rows stamped earlier than the last successful dump and reports any failure instead
     * of throwing it.
     */
    @Override
    public synchronized void clean() {
        try {
            deleteEntriesBeforeDump();
        } catch (Throwable t) {
            databaseHelper.onUnexpectedError(t);
        }
    }

    /**
     * Returns event type mapped to a StorageEntry holding that type's rows in cursor order. When
     * no database is available the result is an empty array. Any failure, including a blob that
     * cannot be deserialized, returns null and leaves lastDumpTime unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized SparseArray<StorageEntry> dump() {

        Cursor eventCursor = null;

        try {
            SparseArray<StorageEntry> eventSparseArray = new SparseArray<StorageEntry>();

            // Build cursor to retrieve records
            eventCursor = queryAllEntries();

            if (eventCursor != null) {

                // Get column indexes
                int idIndex = eventCursor.getColumnIndex(EVENT_COLUMN_TYPE);
                int timestampIndex = eventCursor.getColumnIndex(EVENT_COLUMN_TIMESTAMP);
                int valuesIndex = eventCursor.getColumnIndex(EVENT_COLUMN_VALUES);

                int eventId;
                long timestamp;
                byte[] eventValues;

                StorageEntry bucket;

                // Group the records by event id
                while (eventCursor.moveToNext()) {

                    eventId = eventCursor.getInt(idIndex);
                    timestamp = eventCursor.getLong(timestampIndex);
                    eventValues = eventCursor.getBlob(valuesIndex);

                    // The first row seen for a type creates its bucket, and later rows of that
                    // type are appended to it.
                    bucket = eventSparseArray.get(eventId);

                    if (bucket == null) {
                        bucket = new StorageEntry();
                        eventSparseArray.put(eventId, bucket);
                    }

                    bucket.add(timestamp, (Map<String, Serializable>) BinaryUtils.fromByteArray
                            (eventValues));
                }

            }

            // Set only after all rows were read. With dump at time 5000, a later clean deletes
            // rows stamped below 5000 and keeps rows stamped 5000 or later.
            lastDumpTime = timeProvider.currentTimeMillis();

            return eventSparseArray;

        } catch (Throwable t) {
            databaseHelper.onUnexpectedError(t);
            return null;
        } finally {
            // Release cursor
            if (eventCursor != null) {
                // Runs on both the success and the error path.
                eventCursor.close();
            }
        }
    }

    /**
     * _id autoincrements and the event type may not be null. A failure to create is reported, not
     * thrown.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabaseWrapper database) {
        String valuesQuery = "CREATE TABLE " + EVENT_TABLE +
                "(" +
                EVENT_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EVENT_COLUMN_TIMESTAMP + " INTEGER, " +
                EVENT_COLUMN_TYPE + " INTEGER NOT NULL, " +
                EVENT_COLUMN_VALUES + " BLOB); ";

        // Execute queries
        try {
            database.execSQL(valuesQuery);
        } catch (Throwable t) {
            databaseHelper.onUnexpectedError(t);
        }
    }

    /**
     * Any version change drops the table and creates it again, discarding every stored event.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabaseWrapper database, int oldVersion, int newVersion) {
        recreateTable(database);
    }

    @Override
    public synchronized void onDowngrade(SQLiteDatabaseWrapper database, int oldVersion, int newVersion) {
        recreateTable(database);
    }

    private void recreateTable(SQLiteDatabaseWrapper database) {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
            onCreate(database);
        } catch (Throwable t) {
            databaseHelper.onUnexpectedError(t);
        }
    }

    private void deleteEntriesBeforeDump() {
        SQLiteDatabaseWrapper database = databaseHelper.openDatabase();

        if (database != null) {
            database.execSQL(buildDeleteOlderThanQuery(lastDumpTime));
        }

        databaseHelper.closeDatabase();
    }

    /**
     * Inserts each entry as its own row, opening the database once per entry. The
     * non-short-circuit &= keeps later entries being tried after a failure, and the result is true
     * only if every insert succeeded.
     */
    private boolean insertEntries(int eventType, StorageEntry storageEntry) {
        List<Map<String, Serializable>> entries = storageEntry.getValuesList();

        boolean allInserted = true;

        for (Map<String, Serializable> entry : entries) {
            allInserted &= insertValues(eventType, entry, storageEntry.getTimestampFromValues(entry));
        }

        return allInserted;
    }

    private boolean insertValues(int eventType, Map<String, Serializable> values, long timestamp) {

        try {
            // Open database
            SQLiteDatabaseWrapper database = databaseHelper.openDatabase();

            if (database == null) {
                return false;
            }

            long id = database.insert(EVENT_TABLE, buildContentValues(eventType, values, timestamp));

            databaseHelper.closeDatabase();

            // Both SQLiteDatabase.insert and the wrapper return -1 on failure, so only a positive
            // row id counts as success.
            return id > 0;

        } catch (Throwable t) {
            databaseHelper.onUnexpectedError(t);
            return false;
        }
    }

    /**
     * Returns the number of records of the event table
     */
    private long getEntryCount() {
        // Returns -1 when the database cannot be opened or the count fails.
        try {
            SQLiteDatabaseWrapper database = databaseHelper.openDatabase();

            if (database == null) {
                return -1;
            }

            long entryCount = database.queryNumEntries(EVENT_TABLE);

            databaseHelper.closeDatabase();

            return entryCount;

        } catch (Throwable t) {
            databaseHelper.onUnexpectedError(t);
            return -1;
        }
    }

    /**
     * Returns the size in bytes of the database file, or -1 on failure.
     */
    long getDatabaseSize() {
        try {
            SQLiteDatabaseWrapper database = databaseHelper.openDatabase();

            if (database == null) {
                return -1;
            }

            long sizeInBytes = database.getDatabaseSize();

            databaseHelper.closeDatabase();

            return sizeInBytes;

        } catch (Throwable t) {
            databaseHelper.onUnexpectedError(t);
            return -1;
        }
    }

    /**
     * An IOException from serialization reaches the catch in insertValues, which makes that insert
     * count as failed.
     */
    private ContentValues buildContentValues(int eventType, Map<String, Serializable> values, long timestamp) throws IOException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EVENT_COLUMN_TYPE, eventType);
        contentValues.put(EVENT_COLUMN_TIMESTAMP, timestamp);
        contentValues.put(EVENT_COLUMN_VALUES, BinaryUtils.toByteArray(values));
        return contentValues;
    }

    /**
     * The cursor is returned after the open count is released. It stays readable because the
     * helper closes the file only when its delay timer fires with the count at zero.
     */
    private Cursor queryAllEntries() {
        SQLiteDatabaseWrapper database = databaseHelper.openDatabase();

        if (database == null) {
            return null;
        }

        // Build cursor to retrieve records
        Cursor eventCursor = database.queryAll(EVENT_TABLE);

        databaseHelper.closeDatabase();

        return eventCursor;
    }

    /**
     * Any failure here is swallowed, leaving the remaining statistics unset in the builder.
     */
    private void fillStatsBefore(StorageOperation.Builder builder) {
        try {
            SQLiteDatabaseWrapper sqLiteDatabaseWrapper = databaseHelper.openDatabase();
            if (sqLiteDatabaseWrapper == null) {
                return;
            }
            builder.setStorageName(sqLiteDatabaseWrapper.getDatabaseName())
                    .setStorageVersion(sqLiteDatabaseWrapper.getDatabaseVersion())
                    .setEntriesBefore(sqLiteDatabaseWrapper.queryNumEntries(EVENT_TABLE))
                    .setSizeBefore(sqLiteDatabaseWrapper.getDatabaseSize());
            databaseHelper.closeDatabase();
        } catch (Throwable ignored) {}
    }

    private void fillStatsAfter(StorageOperation.Builder builder) {
        try {
            SQLiteDatabaseWrapper sqLiteDatabaseWrapper = databaseHelper.openDatabase();
            if (sqLiteDatabaseWrapper == null) {
                return;
            }
            builder.setEntriesAfter(sqLiteDatabaseWrapper.queryNumEntries(EVENT_TABLE))
                    .setSizeAfter(sqLiteDatabaseWrapper.getDatabaseSize());
            databaseHelper.closeDatabase();
        } catch (Throwable ignored) {}
    }

    /**
     * Deletes the numRows rows with the smallest timestamps. numRows 700 gives "DELETE FROM events
     * WHERE ROWID IN (SELECT ROWID FROM events ORDER BY timestamp ASC LIMIT 700);".
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    String buildTrimQuery(long numRows) {
        // Get all the events to be deleted
        String queryPrimaryKeys = "SELECT ROWID FROM " + EVENT_TABLE + " ORDER BY " + EVENT_COLUMN_TIMESTAMP + " ASC LIMIT " + numRows;
        return String.format("DELETE FROM %s WHERE ROWID IN (" + queryPrimaryKeys + ");", EVENT_TABLE, EVENT_COLUMN_TYPE);
    }

    /**
     * The comparison is strictly less than: 1000 gives "DELETE FROM events WHERE timestamp <
     * 1000;".
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    String buildDeleteOlderThanQuery(long timeMillis) {
        return "DELETE FROM " + EVENT_TABLE + " WHERE " + EVENT_COLUMN_TIMESTAMP + " < " + Long.toString(timeMillis) + ";";
    }

    /**
     * Receives one StorageOperation per trim call, carrying entry counts and file sizes from
     * before and after when they could be read.
     */
    public interface Listener {
        public void onOperationPerformed(StorageOperation operation);
    }
}
