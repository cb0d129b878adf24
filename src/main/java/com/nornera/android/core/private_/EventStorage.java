package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.nornera.android.core.communication.util.BinaryUtils;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.local.database.SQLiteDatabaseWrapper;
import com.nornera.android.core.util.time.TimeProviderImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The events of one upload pipeline, in DatabaseStorage's "events" table with one more column,
 * the event's type (event_id holds its priority). Stored events are read back by row id for a
 * batch, in the order of their type's current priority group, and deleted by id or by type.
 * Reaching the row limit trims the storage as DatabaseStorage does (the oldest go first).
 */
public class EventStorage extends DatabaseStorage
{
    private static final String TABLE = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_PRIORITY = "event_id";
    private static final String COLUMN_VALUES = "event_values";
    private static final String COLUMN_TYPE = "event_type";

    /**
     * Ids or types bound in one statement at most.
     */
    private static final int MAX_ARGUMENTS = 500;

    private final LazyCloseSQLiteOpenHelper helper;

    private final int maxRows;

    private final long maxSizeBytes;

    private final List<List<String>> priorityGroups;

    public EventStorage(LazyCloseSQLiteOpenHelper helper, int maxRows, long maxSizeBytes,
                        List<List<String>> priorityGroups, final Storage.StorageOperationListener listener)
    {
        super(helper, maxRows, maxSizeBytes, new TimeProviderImpl(), listener == null ? null : new Listener()
        {
            @Override
            public void onOperationPerformed(StorageOperation operation)
            {
                listener.onStorageOperation(operation);
            }
        });
        this.helper = helper;
        this.maxRows = maxRows;
        this.maxSizeBytes = maxSizeBytes;
        this.priorityGroups = priorityGroups;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabaseWrapper database)
    {
        super.onCreate(database);
        try
        {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TYPE + " TEXT");
        }
        catch (Throwable t)
        {
            helper.onUnexpectedError(t);
        }
    }

    /**
     * Storage.SUCCESS, FULL_STORAGE once the row or size limit is reached (then trimmed when over
     * the row limit), or ERROR.
     */
    public int storeEvent(Event event)
    {
        int result;
        synchronized (this)
        {
            SQLiteDatabaseWrapper database = helper.openDatabase();
            if (database == null)
            {
                return ERROR;
            }
            try
            {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TIMESTAMP, event.getTimestamp());
                values.put(COLUMN_PRIORITY, event.getPriority());
                values.put(COLUMN_TYPE, event.getType());
                values.put(COLUMN_VALUES, BinaryUtils.toByteArray(event.getValues()));
                if (database.insert(TABLE, values) <= 0)
                {
                    return ERROR;
                }
                long rows = database.queryNumEntries(TABLE);
                result = rows >= maxRows || database.getDatabaseSize() >= maxSizeBytes ? FULL_STORAGE : SUCCESS;
                if (rows <= maxRows)
                {
                    return result;
                }
            }
            catch (Throwable t)
            {
                helper.onUnexpectedError(t);
                return ERROR;
            }
            finally
            {
                helper.closeDatabase();
            }
        }
        trim();
        return result;
    }

    /**
     * Deletes the stored copies of the event (same time and type); returns how many.
     */
    public synchronized int deleteEvent(Event event)
    {
        return delete(COLUMN_TIMESTAMP + " = ? AND " + COLUMN_TYPE + " = ?",
                new String[]{String.valueOf(event.getTimestamp()), event.getType()});
    }

    /**
     * Every stored event's id and size, those of the first priority group first (types in no
     * group last), then in the order stored.
     */
    public synchronized List<StoredEvent> getAllEvents()
    {
        SortedMap<Integer, List<StoredEvent>> groups = new TreeMap<>();
        Cursor cursor = query(new String[]{COLUMN_ID, "length(" + COLUMN_VALUES + ")", COLUMN_TYPE}, null, null);
        try
        {
            while (cursor != null && cursor.moveToNext())
            {
                int group = groupOf(cursor.getString(2));
                if (!groups.containsKey(group))
                {
                    groups.put(group, new ArrayList<StoredEvent>());
                }
                groups.get(group).add(new StoredEvent(cursor.getString(0), cursor.getLong(1)));
            }
        }
        finally
        {
            close(cursor);
        }
        List<StoredEvent> events = new ArrayList<>();
        for (List<StoredEvent> group : groups.values())
        {
            events.addAll(group);
        }
        return events;
    }

    /**
     * The stored events of these ids, in the order stored.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Event> getEvents(List<String> ids)
    {
        List<Event> events = new ArrayList<>();
        for (List<String> part : parts(ids))
        {
            Cursor cursor = query(new String[]{COLUMN_TIMESTAMP, COLUMN_VALUES, COLUMN_TYPE, COLUMN_PRIORITY},
                    COLUMN_ID + " IN (" + placeholders(part.size()) + ")", part.toArray(new String[0]));
            try
            {
                while (cursor != null && cursor.moveToNext())
                {
                    Map<String, Serializable> values = (Map<String, Serializable>) BinaryUtils.fromByteArray(cursor.getBlob(1));
                    events.add(new Event(cursor.getLong(0), values, cursor.getString(2), cursor.getInt(3)));
                }
            }
            catch (Exception e)
            {
                helper.onUnexpectedError(e);
            }
            finally
            {
                close(cursor);
            }
        }
        return events;
    }

    public synchronized void clearEvents()
    {
        delete(null, null);
    }

    /**
     * Deletes the events of these ids.
     */
    public synchronized void deleteEvents(List<String> ids)
    {
        for (List<String> part : parts(ids))
        {
            delete(COLUMN_ID + " IN (" + placeholders(part.size()) + ")", part.toArray(new String[0]));
        }
    }

    /**
     * Deletes the events of every type but these: the types that may still be sent without the
     * user's consent (the events configuration's forced ones) stay.
     */
    public synchronized void removeEvents(List<String> types)
    {
        if (types.isEmpty())
        {
            clearEvents();
            return;
        }
        delete(COLUMN_TYPE + " NOT IN (" + placeholders(types.size()) + ")", types.toArray(new String[0]));
    }

    private int groupOf(String type)
    {
        if (priorityGroups != null)
        {
            for (int i = 0; i < priorityGroups.size(); i++)
            {
                if (priorityGroups.get(i).contains(type))
                {
                    return i;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    private Cursor query(String[] columns, String where, String[] arguments)
    {
        SQLiteDatabaseWrapper database = helper.openDatabase();
        if (database == null)
        {
            return null;
        }
        try
        {
            return database.query(TABLE, columns, where, arguments, null, null, COLUMN_ID + " ASC");
        }
        finally
        {
            helper.closeDatabase();
        }
    }

    private int delete(String where, String[] arguments)
    {
        SQLiteDatabaseWrapper database = helper.openDatabase();
        if (database == null)
        {
            return 0;
        }
        try
        {
            return database.delete(TABLE, where, arguments);
        }
        finally
        {
            helper.closeDatabase();
        }
    }

    private static void close(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }

    private static List<List<String>> parts(List<String> values)
    {
        List<List<String>> parts = new ArrayList<>();
        for (int i = 0; values != null && i < values.size(); i += MAX_ARGUMENTS)
        {
            parts.add(values.subList(i, Math.min(values.size(), i + MAX_ARGUMENTS)));
        }
        return parts;
    }

    private static String placeholders(int count)
    {
        String[] marks = new String[count];
        Arrays.fill(marks, "?");
        return TextUtils.join(",", marks);
    }
}
