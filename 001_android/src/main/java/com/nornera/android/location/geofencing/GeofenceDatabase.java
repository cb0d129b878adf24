package com.nornera.android.location.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nornera.android.exception.GeofenceException;
import com.nornera.android.private_.BaseDatabaseHelper;
import com.nornera.android.private_.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite Helper Class. Contains the instructions for Creating/Upgrading/Downgrading tables, and provides some helper methods to manipulate the tables
 */
public class GeofenceDatabase extends BaseDatabaseHelper
{

  /**
   * Creates a GeofenceDatabase instance
   *
   * @param context                  The application context
   * @param uncaughtExceptionHandler Handler that receives the captured exceptions
   */
  GeofenceDatabase(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
  {
    // Changing this version number makes the helper run onUpgrade or onDowngrade, which drop every
    // table and lose all stored rows.
    super(context, "nornera_bxxuif", null, 6, uncaughtExceptionHandler);
  }

  /**
   * When creating the table. This will be automatically called when the super class feels databases does not exist for a given app
   * Contains SQL commands to create all tables used within the database
   *
   * @param sqLiteDatabase The db to be created
   */
  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase)
  {
    try
    {
      // Column names here must match the keys written by toContentValues and read by
      // readGeofences. There is no unique constraint on geofence_id, so inserting the same
      // geofence twice stores two rows.
      sqLiteDatabase.execSQL("CREATE TABLE geofences(_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, type INTEGER, geofence_id TEXT, latitude REAL, longitude REAL, radius REAL, expiration_date INTEGER, in_poll_rate INTEGER, out_poll_rate INTEGER, transition_types INTEGER, initial_trigger INTEGER, monitored_transition INTEGER, track_transition INTEGER, register_transition_url TEXT, loitering_delay INTEGER, resp_delay INTEGER);");
      sqLiteDatabase.execSQL("CREATE TABLE monitored_retails(_id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_id TEXT, retail_id TEXT);");

      // The timestamp and dwell columns are read back with getLong and getInt in
      // getVisitingGeofences.
      sqLiteDatabase.execSQL("CREATE TABLE visiting_geofences(_id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_id TEXT,last_polling_timestamp TEXT, visit_timestamp TEXT, triggered_dwell TEXT);");
    } catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  /**
   * When upgrading the table. This will be automatically called when the super class feels databases already exists for a given app but it's version is older than the current version
   *
   * @param sqLiteDatabase The table to be dropped and rebuilt
   * @param oldVersion     The version it's upgrading from
   * @param newVersion     The version it's upgrading to
   */
  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
  {
    try
    {
      // Nothing is migrated: any version change drops geofences, retail links and visits, and
      // onCreate then rebuilds the current schema empty.
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS geofences");
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS monitored_retails");
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS visiting_geofences");
      this.onCreate(sqLiteDatabase);
    } catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  /**
   * When downgrading the table. This will be automatically called when the super class feels databases already exists for a given app but it's version is newer than the current version
   *
   * @param sqLiteDatabase The table to be dropped and rebuilt
   * @param oldVersion     The version it's downgrading from
   * @param newVersion     The version it's downgrading to
   */
  @Override
  public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
  {
    try
    {
      // A downgrade is handled the same way as an upgrade, with all stored data dropped.
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS geofences");
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS monitored_retails");
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS visiting_geofences");
      this.onCreate(sqLiteDatabase);
    } catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  /**
   * Inserts geofences into database
   *
   * @param simpleGeofences Geofences to be inserted
   */
  protected void insertGeofences(Collection<SimpleGeofence> simpleGeofences)
  {
    try
    {
      // An empty collection returns before the database is opened.
      if (simpleGeofences.size() <= 0) return;
      SQLiteDatabase sqLiteDatabase = getDatabase();

      // Geofence rows and their retail rows are committed together in one transaction.
      sqLiteDatabase.beginTransaction();
      try
      {
      for (SimpleGeofence simpleGeofence : simpleGeofences)
      {
        sqLiteDatabase.insert("geofences", null, toContentValues(simpleGeofence));
      }
      // Retail rows are linked by the text geofence_id, not by _id, which is how
      // readMonitoredRetails finds them again.
      for (SimpleGeofence simpleGeofence : simpleGeofences)
      {
        for(String retailId : simpleGeofence.retailIds)
        {
          ContentValues contentValues = new ContentValues();
          contentValues.put("geofence_id", simpleGeofence.geofenceId);
          contentValues.put("retail_id", retailId);
          sqLiteDatabase.insert("monitored_retails", null, contentValues);
        }
      }

      sqLiteDatabase.setTransactionSuccessful();
      } finally
      {
        sqLiteDatabase.endTransaction();
        closeDatabase();
      }
    } catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  protected void insertVisitingGeofences(GeofenceState visitingGeofences)
  {
    try
    {
      // An empty state returns before any lookup.
      if (visitingGeofences.size() <= 0) return;
      Collection<SimpleGeofence> geofences = getGeofencesByIds(GeofenceUtils.getRequestIds(visitingGeofences));
      // Every visited geofence must already be stored. If fewer matches come back than there are
      // visits, nothing is inserted, and the exception goes to handleError.
      if (geofences == null || geofences.size() != visitingGeofences.size())
      {
        throw new GeofenceException("Trying to register a geofence visit but the geofence was not saved on the database");
      } else
      {
        SQLiteDatabase sqLiteDatabase = getDatabase();
        sqLiteDatabase.beginTransaction();
        for (Map.Entry<SimpleGeofence, GeofenceTimes> entry : visitingGeofences.entrySet())
        {
          ContentValues values = visitToContentValues(entry.getKey(), entry.getValue());
          sqLiteDatabase.insert("visiting_geofences", null, values);
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        closeDatabase();
      }
    } catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  /**
   * Removes geofences from database
   *
   * @param simpleGeofences Geofences to be removed
   */
  protected void deleteGeofences(Collection<SimpleGeofence> simpleGeofences)
  {
    // Visits are removed before their geofences. Each call runs and commits its own transaction.
    deleteFromTable("visiting_geofences", simpleGeofences);
    deleteFromTable("monitored_retails", simpleGeofences);
    deleteFromTable("geofences", simpleGeofences);
  }

  protected void deleteVisitingGeofences(Collection<SimpleGeofence> simpleGeofences)
  {
    deleteFromTable("visiting_geofences", simpleGeofences);
  }

  protected void deleteFromTable(String tableName, Collection<SimpleGeofence> geofences)
  {
    try
    {
      // An empty collection returns before the database is opened or a transaction is started.
      if (geofences.size() <= 0) return;
      SQLiteDatabase sqLiteDatabase = getDatabase();
      sqLiteDatabase.beginTransaction();
      try
      {

      // The ids are bound as arguments, one placeholder each
      List<String> ids = new ArrayList<>();
      for (Object id : GeofenceUtils.extractRequestIds(geofences))
      {
        ids.add(String.valueOf(id));
      }
      // For example, three ids give "?, ?, ?".
      String args = TextUtils.join(", ", Collections.nCopies(ids.size(), "?"));
      // The table and column names are formatted into the SQL text, and only the id values are
      // bound. The callers here pass only fixed table names.
      String sql = "DELETE FROM %s WHERE %s IN (%s);";
      sqLiteDatabase.execSQL(String.format(sql, tableName, "geofence_id", args), ids.toArray());
      sqLiteDatabase.setTransactionSuccessful();
      } finally
      {
        sqLiteDatabase.endTransaction();
        closeDatabase();
      }
    } catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  /**
   * Removes ALL geofences from database
   */
  protected void clearAll()
  {
    try
    {
      SQLiteDatabase sqLiteDatabase = getDatabase();
      // These three deletes run outside a transaction, so each one takes effect on its own.
      sqLiteDatabase.delete("geofences", null, null);
      sqLiteDatabase.delete("monitored_retails", null, null);
      sqLiteDatabase.delete("visiting_geofences", null, null);
      closeDatabase();
    } catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  /**
   * Returns all database geofences
   *
   * @return Collection with all database geofences
   */
  @NonNull
  protected Collection<SimpleGeofence> getGeofences()
  {
    Cursor cursor = null;
    Collection<SimpleGeofence> simpleGeofences = null;
    try
    {
      SQLiteDatabase sqLiteDatabase = getDatabase();
      // readGeofences rewinds the cursor itself, so no moveToFirst check is needed here.
      cursor = sqLiteDatabase.query("geofences", null, null, null, null, null, null);
      simpleGeofences = readGeofences(sqLiteDatabase, cursor);
    } catch (Throwable throwable)
    {
      handleError(throwable);
    } finally
    {
      if (cursor != null) cursor.close();
      closeDatabase();
    }
    // This never returns null. A failure or an empty table gives an empty list.
    return simpleGeofences != null ? simpleGeofences : new ArrayList<SimpleGeofence>();
  }

  /**
   * Returns all database micro geofences
   *
   * @return Collection with all database micro geofences
   */
  @NonNull
  protected Collection<SimpleGeofence> getMicroGeofences()
  {
    Collection<SimpleGeofence> simpleGeofences = null;
    Cursor cursor = null;
    try
    {
      SQLiteDatabase sqLiteDatabase = getDatabase();
      // Type 1 is the value parseGeofence gives to entries from the "micro" array.
      cursor = sqLiteDatabase.query("geofences", null,
          "type=?", new String[]{String.valueOf(1)},
          null, null, null);
      if (cursor.moveToFirst())
      {
        simpleGeofences = readGeofences(sqLiteDatabase, cursor);
      }
    } catch (Throwable throwable)
    {
      handleError(throwable);
    } finally
    {
      if (cursor != null) cursor.close();
      closeDatabase();
    }
    return simpleGeofences != null ? simpleGeofences : new ArrayList<SimpleGeofence>();
  }

  /**
   * Returns the geofences with the given IDs
   *
   * @param ids Collection of geofence IDs
   * @return Collection with all geofences with the given IDs
   */
  protected Collection<SimpleGeofence> getGeofencesByIds(Collection<String> ids)
  {
    return queryGeofences("geofence_id", ids);
  }

  /**
   * columnKey is formatted into the SQL text. Each id is bound through String.valueOf, so a null
   * id is matched as the text "null".
   */
  protected Collection<SimpleGeofence> queryGeofences(String columnKey, Collection<?> ids)
  {
    Cursor cursor = null;
    Collection<SimpleGeofence> simpleGeofences = null;
    try
    {
      SQLiteDatabase sqLiteDatabase = getDatabase();
      // The ids are bound as arguments, one placeholder each
      String[] args = new String[ids.size()];
      int index = 0;
      for (Object id : ids)
      {
        args[index++] = String.valueOf(id);
      }
      String idsStr = TextUtils.join(", ", Collections.nCopies(args.length, "?"));
      String sql = "SELECT * FROM %s WHERE %s IN (%s);";

      cursor = sqLiteDatabase.rawQuery(String.format(sql, "geofences",
          columnKey, idsStr), args);
      if (cursor.moveToFirst())
      {
        simpleGeofences = readGeofences(sqLiteDatabase, cursor);
      }
    } catch (Throwable throwable)
    {
      handleError(throwable);
    } finally
    {
      if (cursor != null) cursor.close();
      closeDatabase();
    }
    return simpleGeofences != null ? simpleGeofences : new ArrayList<SimpleGeofence>();
  }

  protected GeofenceState getVisitingGeofences()
  {
    Cursor cursor = null;
    GeofenceState visitingGeofencesMap = new GeofenceState();

    try
    {
      SQLiteDatabase sqLiteDatabase = getDatabase();
      cursor = sqLiteDatabase.query("visiting_geofences", null, null, null, null, null, null);
      Map<String, GeofenceTimes> visitingTimesMap = new HashMap<>();

      // If a geofence id appears in more than one visit row, the last row read wins in the map.
      if (cursor.moveToFirst())
      {
        int idColumn = cursor.getColumnIndex("geofence_id");
        int visitTimestampColumn = cursor.getColumnIndex("visit_timestamp");
        int lastPollingColumn = cursor.getColumnIndex("last_polling_timestamp");
        int dwellColumn = cursor.getColumnIndex("triggered_dwell");
        do
        {
          visitingTimesMap.put(cursor.getString(idColumn),
              new GeofenceTimes(
                  cursor.getLong(visitTimestampColumn),
                  cursor.getLong(lastPollingColumn),
                  cursor.getInt(dwellColumn) != 0)
          );
        }
        while (cursor.moveToNext());
      }

      // A visit whose geofence is no longer stored is left out of the returned state.
      Collection<SimpleGeofence> geofences = getGeofencesByIds(visitingTimesMap.keySet());
      if (geofences != null)
      {
        for (SimpleGeofence geofence : geofences)
        {
          visitingGeofencesMap.put(geofence, visitingTimesMap.get(geofence.geofenceId));
        }
      }
    } catch (Throwable throwable)
    {
      handleError(throwable);
    } finally
    {
      if (cursor != null) cursor.close();
      closeDatabase();
    }

    return visitingGeofencesMap;
  }

  /**
   * Helper method to return the database and check it's state
   *
   * @return Returns the open database
   */
  private SQLiteDatabase getDatabase()
  {
    SQLiteDatabase sqLiteDatabase = openDatabase();
    // If openDatabase returns null, this throws, and the calling method's catch block passes the
    // error to handleError.
    Preconditions.checkNotNull(sqLiteDatabase, "Geofence Database");
    return sqLiteDatabase;
  }

  /**
   * Reads the cursor and returns the list of records as SimpleGeofence
   *
   * @param sqLiteDatabase SQLiteDatabase
   * @param cursor         Cursor with data
   * @return List of SimpleGeofence
   */
  private static Collection<SimpleGeofence> readGeofences(SQLiteDatabase sqLiteDatabase, Cursor cursor)
  {
    Collection<SimpleGeofence> simpleGeofences = new ArrayList<>();
    // The cursor is rewound here, so it does not matter whether the caller already moved it. An
    // empty cursor gives an empty list.
    if (cursor.moveToFirst())
    {
      int colType = cursor.getColumnIndex("type");
      int colCategory = cursor.getColumnIndex("category");
      int colGeofenceId = cursor.getColumnIndex("geofence_id");
      int colLatitude = cursor.getColumnIndex("latitude");
      int colLongitude = cursor.getColumnIndex("longitude");
      int colRadius = cursor.getColumnIndex("radius");
      int colExpData = cursor.getColumnIndex("expiration_date");
      int colInPolling = cursor.getColumnIndex("in_poll_rate");
      int colOutPolling = cursor.getColumnIndex("out_poll_rate");
      int colTransTypes = cursor.getColumnIndex("transition_types");
      int colInitialTrigger = cursor.getColumnIndex("initial_trigger");
      int colMonitoredTransition = cursor.getColumnIndex("monitored_transition");
      int colTrackTransition = cursor.getColumnIndex("track_transition");
      int colRegisterUrl = cursor.getColumnIndex("register_transition_url");
      int colLoiteringDelay = cursor.getColumnIndex("loitering_delay");
      int colRespDelay = cursor.getColumnIndex("resp_delay");

      do
      {
        SimpleGeofence.Builder builder = new SimpleGeofence.Builder();
        builder.setType(cursor.getInt(colType));
        builder.setCategory(cursor.getString(colCategory));
        builder.setGeofenceId(cursor.getString(colGeofenceId));
        builder.setLatitude(cursor.getDouble(colLatitude));
        builder.setLongitude(cursor.getDouble(colLongitude));
        builder.setRadius(cursor.getDouble(colRadius));
        builder.setExpirationDate(cursor.getLong(colExpData));
        builder.setInPollRate(cursor.getLong(colInPolling));
        builder.setOutPollRate(cursor.getLong(colOutPolling));
        builder.setTransitionTypes(cursor.getInt(colTransTypes));
        builder.setInitialTrigger(cursor.getInt(colInitialTrigger));
        builder.setMonitoredTransition(cursor.getInt(colMonitoredTransition));
        // track_transition is stored as 1 or 0 by toContentValues.
        builder.setTrackTransition(cursor.getInt(colTrackTransition) != 0);
        builder.setRegisterTransitionUrl(cursor.getString(colRegisterUrl));
        builder.setLoiteringDelay(cursor.getInt(colLoiteringDelay));
        builder.setResponseDelay(cursor.getInt(colRespDelay));
        // This runs one extra query per geofence row to fetch its retail ids.
        builder.setRetailIds(readMonitoredRetails(sqLiteDatabase, cursor.getString(colGeofenceId)));
        simpleGeofences.add(builder.build());
      } while (cursor.moveToNext());
    }
    return simpleGeofences;
  }

  /**
   * Reads the cursor and returns the list of stored Monitored Retails
   *
   * @param database SQLiteDatabase
   * @param geofenceId Geofence id
   *
   * @return List of Monitored Retail Ids, in which we are monitoring
   */
  private static List<String> readMonitoredRetails(SQLiteDatabase database, String geofenceId)
  {
    Cursor cursor = null;
    try
    {
      cursor = database.query("monitored_retails", null,
          "geofence_id=?", new String[]{geofenceId}, null, null, null);

      List<String> monitoredRetails = new ArrayList<>();
      // readMonitoredRetails has no catch block, so a failure here reaches the catch block of the
      // public method that started the read.
      int colId = cursor.getColumnIndex("_id");
      int colRetailId = cursor.getColumnIndex("retail_id");
      // A new cursor starts before the first row, so moveToNext also visits the first row.
      while (cursor.moveToNext())
      {
        // Rows with a null _id or retail_id are skipped.
        if (!cursor.isNull(colId) && !cursor.isNull(colRetailId))
        {
          monitoredRetails.add(cursor.getString(colRetailId));
        }
      }
      return monitoredRetails;
    } finally
    {
      if (cursor != null) cursor.close();
    }
  }

  /**
   * Helper method to map a SimpleGeofence into a ContentValues to be inserted into the database
   *
   * @param simpleGeofence SimpleGeofence
   * @return ContentValues with geofence data
   */
  static ContentValues toContentValues(SimpleGeofence simpleGeofence)
  {
    ContentValues values = new ContentValues();
    values.put("type", simpleGeofence.type);
    values.put("category", simpleGeofence.category);
    values.put("geofence_id", simpleGeofence.geofenceId);
    values.put("latitude", simpleGeofence.latitude);
    values.put("longitude", simpleGeofence.longitude);
    values.put("radius", simpleGeofence.radius);
    values.put("expiration_date", simpleGeofence.expirationDate);
    values.put("in_poll_rate", simpleGeofence.inPollRate);
    values.put("out_poll_rate", simpleGeofence.outPollRate);
    values.put("transition_types", simpleGeofence.transitionTypes);
    values.put("initial_trigger", simpleGeofence.initialTrigger);
    values.put("monitored_transition", simpleGeofence.monitoredTransition);
    // The boolean is stored as 1 or 0 to match the "!= 0" check in readGeofences.
    values.put("track_transition", simpleGeofence.trackTransition ? 1 : 0);
    values.put("register_transition_url", simpleGeofence.registerTransitionUrl);
    values.put("loitering_delay", simpleGeofence.loiteringDelay);
    values.put("resp_delay", simpleGeofence.responseDelay);
    return values;
  }

  static ContentValues visitToContentValues(SimpleGeofence simpleGeofence, GeofenceTimes times)
  {
    ContentValues values = new ContentValues();
    values.put("geofence_id", simpleGeofence.geofenceId);
    values.put("visit_timestamp", times.visitTimestamp);
    values.put("last_polling_timestamp", times.lastPollingTimestamp);
    // ContentValues stores the boolean, and it is read back with getInt(...) != 0.
    values.put("triggered_dwell", times.triggeredDwell);
    return values;
  }

}
