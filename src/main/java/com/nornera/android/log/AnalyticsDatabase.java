/*
 * Stores ad analytics in a local SQLite database as one analytics row per ad request plus keyed
 * event rows that point back to it through analytics_id, and turns them into JSON strings for
 * upload. A caller first creates a row with insertAnalytics, then fills its columns through save
 * and adds or merges events through upsertEvent. Later, dump reads rows together with their events
 * into flat JSON objects keyed by row id, and deleteIn and cleanup remove rows along with their
 * events. Every public operation is synchronized on the instance, opens the database, and closes
 * it again on both success and failure, so access is serialized.
 */
package com.nornera.android.log;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.core.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.log.Dumpable;
import com.nornera.android.core.database.IdAndValueList;
import com.nornera.android.private_.ServiceLocator;
import com.nornera.android.profile.AdProfile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import org.json.JSONObject;

class AnalyticsDatabase extends LazyCloseSQLiteOpenHelper implements Dumpable {

  /**
   * Schema version 7 is passed to the helper, and a change from either direction drops both tables
   * and recreates them, so stored analytics do not survive a schema change.
   */
  AnalyticsDatabase(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
    super(context, "adsdk_oehkxth.db", null, 7, uncaughtExceptionHandler);
  }

  /**
   * Creates the analytics table for per-request facts and the event table whose rows refer back to
   * an analytics _id; errors go to onUnexpectedError rather than being thrown.
   */
  @Override public void onCreate(SQLiteDatabase db) {
    try {
      db.execSQL("CREATE TABLE analytics(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
          + "timestamp INTEGER, "
          + "cp_id TEXT, "
          + "cr_id TEXT, "
          + "ad_type TEXT, "
          + "request_agent TEXT, "
          + "connection_type INTEGER, "
          + "mobile_connection_type INTEGER, "
          + "dev INTEGER); ");

      db.execSQL("CREATE TABLE event(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
          + "analytics_id TEXT NOT NULL, "
          + "key TEXT NOT NULL, "
          + "triggered INTEGER, "
          + "duration TEXT, "
          + "ad_error TEXT, "
          + "error_message TEXT); ");

    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    }
  }

  /**
   * Any upgrade discards all stored analytics and events and rebuilds the schema through onCreate
   * instead of migrating columns.
   */
  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS analytics");
      db.execSQL("DROP TABLE IF EXISTS event");
      onCreate(db);
    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    }
  }

  /**
   * Downgrades are handled exactly like upgrades.
   */
  @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS analytics");
      db.execSQL("DROP TABLE IF EXISTS event");
      onCreate(db);
    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    }
  }

  /**
   * Starts a record holding the current time in milliseconds, with dev set to 1 only in the
   * development environment and left NULL otherwise. The -1 passed to upsert selects the insert
   * path, and the new _id, or -1 on failure, is returned for later save and upsertEvent calls.
   */
  synchronized long insertAnalytics(Context context) {
    final ContentValues values = new ContentValues();
    values.put("timestamp", System.currentTimeMillis());

    if (NorneRaOptions.getInstance(context).isDevelopmentEnvironment()) {
      values.put("dev", 1);
    }

    return upsert(-1, values);
  }

  synchronized long save(long analyticsId, ContentValues values) {
    return upsert(analyticsId, values);
  }

  /**
   * An id of -1 means insert and returns the generated _id; any other id updates that row and
   * returns the id only if a row matched. For example, save(42, values) returns 42 when row 42
   * exists and -1 when cleanup has already removed it. Failures close the database, go to
   * onUnexpectedError, and also yield -1.
   */
  private synchronized long upsert(long analyticsId, ContentValues values) {
    try {
      final SQLiteDatabase db = openDatabase();

      if (db == null) {
        return -1;
      }

      long id = -1;
      if (analyticsId == -1) {
        id = db.insert("analytics", null, values);
      } else {
        int affectedRows = db.update("analytics", values, "_id=?", new String[]{String.valueOf(analyticsId)});
        if (affectedRows > 0) {
          id = analyticsId;
        }
      }
      closeDatabase();

      return id;
    } catch (Throwable throwable) {
      closeDatabase();
      onUnexpectedError(throwable);
    }

    return -1;
  }

  /**
   * Looks up an event row by analytics id and key. If one exists, its columns are overwritten with
   * eventValues, so repeated calls for one key merge into that row: an impression flag set first
   * and a duration set later end up on the same row. Otherwise eventValues is extended with
   * analytics_id and key, which changes the caller's map, and is then inserted. Returns true when
   * a row was updated or inserted, and false on failure or when the database cannot be opened.
   */
  synchronized boolean upsertEvent(long analyticsId, String key, ContentValues eventValues) {
    Cursor cursor = null;
    try {
      final SQLiteDatabase db = openDatabase();

      if (db == null) {
        return false;
      }

      cursor = db.query("event", new String[] { "_id" }, "analytics_id=? AND key=?",
          new String[] { String.valueOf(analyticsId), key }, null, null, null);

      // When the cursor yields several matches, only the first is updated.
      if (cursor.moveToNext()) {
        long eventId = cursor.getLong(0);
        int affectedRows = db.update("event", eventValues, "_id=?", new String[]{String.valueOf(eventId)});
        return affectedRows > 0;
      } else {
        eventValues.put("analytics_id", analyticsId);
        eventValues.put("key", key);
        long eventId = db.insert("event", null, eventValues);
        return eventId > -1;
      }
    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return false;
  }

  /**
   * The ids are joined into a literal IN list, so [3, 7] becomes "3, 7". That same list removes
   * both the analytics rows and the events pointing at them.
   */
  @Override public synchronized void deleteIn(List<Long> analyticsIds) {
    try {
      final SQLiteDatabase db = openDatabase();

      if (db == null) {
        return;
      }

      String deleteTemplate = "DELETE FROM %s WHERE %s IN (%s);";
      String idsList = TextUtils.join(", ", analyticsIds);
      String sqlAnalytics = String.format(deleteTemplate, "analytics", "_id", idsList);
      String sqlEvents = String.format(deleteTemplate, "event", "analytics_id", idsList);

      db.execSQL(sqlAnalytics);
      db.execSQL(sqlEvents);

      closeDatabase();
    } catch (Throwable throwable) {
      closeDatabase();
      onUnexpectedError(throwable);
    }
  }

  @Override public synchronized void cleanup() {
    try {
      final SQLiteDatabase db = openDatabase();

      if (db == null) {
        return;
      }

      // Keep only the newest 1000 analytics entries and their events
      long count = DatabaseUtils.queryNumEntries(db, "analytics");
      if (count > 1000) {
        // The subquery picks the count minus 1000 oldest rows by timestamp, so with 1250 rows it
        // selects the 250 oldest.
        String sqlSubquery = "SELECT _id FROM analytics ORDER BY timestamp ASC LIMIT " + (count - 1000);
        String deleteTemplate = "DELETE FROM %s WHERE %s IN (" + sqlSubquery + ");";

        String sqlEvents = String.format(deleteTemplate, "event", "analytics_id");
        String sqlAnalytics = String.format(deleteTemplate, "analytics", "_id");

        // Events are deleted first because each statement reruns the subquery against the
        // analytics table. Removing analytics first would make the event delete select the
        // next-oldest rows and leave the old events behind.
        db.execSQL(sqlEvents);
        db.execSQL(sqlAnalytics);
      }

      closeDatabase();
    } catch (Throwable throwable) {
      closeDatabase();
      onUnexpectedError(throwable);
    }
  }

  /**
   * Every row.
   */
  @Override public IdAndValueList<String> dump(Context context) {
    // A limit of 0 means no LIMIT clause is added, so every row is read.
    return dump(context, 0);
  }

  /**
   * Formats timestamps as ISO 8601 with a literal Z suffix; the static block sets UTC so the
   * suffix matches the printed time.
   */
  @SuppressLint("SimpleDateFormat")
  private static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

  static {
    ISO_DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
  }

  /**
   * Builds one JSON string per analytics row, keyed by its _id in the returned list. A positive
   * limit caps the rows read, while zero or a negative limit reads all of them. Values shared by
   * every row, such as the package name, app id, AdProfile values and OS data, are fetched once
   * before the loop. Returns null if the database cannot be opened or any step throws.
   */
  @Override @Nullable
  public synchronized IdAndValueList<String> dump(@NonNull Context context, int limit) {
    Cursor cursor = null;
    try {
      final SQLiteDatabase db = openDatabase();

      if (db == null) {
        return null;
      }

      cursor = db.query("analytics", null, null, null, null, null, null, limit > 0 ? String.valueOf(limit) : null);
      IdAndValueList<String> analyticsMap = new IdAndValueList<>();

      final int idIndex                 = cursor.getColumnIndex("_id");
      final int timestampIndex          = cursor.getColumnIndex("timestamp");
      final int cpIdIndex               = cursor.getColumnIndex("cp_id");
      final int crIdIndex               = cursor.getColumnIndex("cr_id");
      final int adTypeIndex             = cursor.getColumnIndex("ad_type");
      final int requestAgentIndex       = cursor.getColumnIndex("request_agent");
      final int connectionTypeIndex     = cursor.getColumnIndex("connection_type");
      final int mobileConnectionIndex   = cursor.getColumnIndex("mobile_connection_type");
      final int devIndex                = cursor.getColumnIndex("dev");

      final String packageName      = context.getPackageName();
      final String appId            = ServiceLocator.getDefaultCommunicator(context).getAppId();
      final String madId            = AdProfile.getMadId(context);
      final String deviceModel      = AdProfile.DEVICE_MODEL;
      final String deviceBrand      = AdProfile.DEVICE_MANUFACTURER;
      final String os               = "android";
      final int osVersion           = AdProfile.OS_VERSION;

      while (cursor.moveToNext()) {
        JSONObject analyticsEntry = new JSONObject();
        analyticsEntry.put("type", "sdk_analytics");
        analyticsEntry.put("@version", 7);

        // The stored millisecond timestamp becomes the sdt field, printed in UTC.
        long timestamp = cursor.getLong(timestampIndex);
        analyticsEntry.put("sdt", ISO_DATE_FORMAT.format(new Date(timestamp)));
        analyticsEntry.put("device_model", deviceModel);
        analyticsEntry.put("device_manufacturer", deviceBrand);
        analyticsEntry.put("sdk_version_code", 20206);
        analyticsEntry.put("sdk_code_version", 20206);
        analyticsEntry.put("os", os);
        analyticsEntry.put("os_version", osVersion);
        analyticsEntry.put("app_package_name", packageName);
        analyticsEntry.put("app_id", appId);
        analyticsEntry.put("mad_id", madId);

        // Nullable columns are emitted only when set, so absent values become missing keys rather
        // than JSON nulls.
        if (!cursor.isNull(cpIdIndex)) {
          analyticsEntry.put("cp_id", cursor.getString(cpIdIndex));
        }

        if (!cursor.isNull(crIdIndex)) {
          analyticsEntry.put("cr_id", cursor.getString(crIdIndex));
        }

        if (!cursor.isNull(adTypeIndex)) {
          analyticsEntry.put("ad_type", cursor.getString(adTypeIndex));
        }

        if (!cursor.isNull(requestAgentIndex)) {
          analyticsEntry.put("req_agent", cursor.getString(requestAgentIndex));
        }

        if (!cursor.isNull(connectionTypeIndex)) {
          analyticsEntry.put("con", cursor.getInt(connectionTypeIndex));
        }

        if (!cursor.isNull(mobileConnectionIndex)) {
          analyticsEntry.put("mob_con_type", cursor.getInt(mobileConnectionIndex));
        }

        // Any non-NULL dev value becomes true; insertAnalytics writes either 1 or nothing.
        if (!cursor.isNull(devIndex)){
          analyticsEntry.put("dev", true);
        }

        final long analyticsId = cursor.getLong(idIndex);
        // Events are merged into the same object before it is serialized, while the outer cursor
        // and the database are still open.
        appendEvents(db, analyticsId, analyticsEntry);

        analyticsMap.add(analyticsId, analyticsEntry.toString());
      }

      return analyticsMap;
    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }

    return null;
  }

  /**
   * Flattens each event row into fields prefixed with its key. For key "click" with triggered 1
   * and duration 120, the entry gains click_fired true and click_duration 120, and the error
   * columns add click_ad_error and click_error_msg. Rows without a key are skipped, and a later
   * row with the same key overwrites the earlier fields. Errors go to onUnexpectedError and leave
   * whatever was already added; the database stays open for the caller to close.
   */
  private void appendEvents(SQLiteDatabase db, long analyticsId, JSONObject analyticsEntry) {
    Cursor cursor = null;
    try {
      cursor = db.query("event", null, "analytics_id=?", new String[] { String.valueOf(analyticsId) }, null, null, null);

      final int keyIndex      = cursor.getColumnIndex("key");
      final int triggeredIndex = cursor.getColumnIndex("triggered");
      final int durationIndex = cursor.getColumnIndex("duration");
      final int adErrorIndex  = cursor.getColumnIndex("ad_error");
      final int errorMsgIndex   = cursor.getColumnIndex("error_message");

      while (cursor.moveToNext()) {
        if (!cursor.isNull(keyIndex)) {
          String key = cursor.getString(keyIndex) + "_";

          // A triggered value counts only when it is exactly 1, so 0 or NULL adds no fired field.
          if (!cursor.isNull(triggeredIndex) && cursor.getInt(triggeredIndex) == 1) {
            analyticsEntry.put(key + "fired", true);
          }

          if (!cursor.isNull(durationIndex)) {
            analyticsEntry.put(key + "duration", cursor.getLong(durationIndex));
          }

          if (!cursor.isNull(adErrorIndex)) {
            analyticsEntry.put(key + "ad_error", cursor.getString(adErrorIndex));
          }

          if (!cursor.isNull(errorMsgIndex)) {
            analyticsEntry.put(key + "error_msg", cursor.getString(errorMsgIndex));
          }
        }
      }

    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
