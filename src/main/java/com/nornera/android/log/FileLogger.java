/*
 * Keeps log messages in an SQLite table of date and message rows behind a lazily created
 * singleton. The static helpers obtain that instance, open the database, and close it again
 * whether the step succeeds or fails. clearDatabase empties the table, and getEntries reads it
 * back newest first.
 */
package com.nornera.android.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.nornera.android.core.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.log.LogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileLogger extends LazyCloseSQLiteOpenHelper {

  private static final String TAG = LogHelper.getTag(FileLogger.class);

  /**
   * Marked volatile so that the double-checked getInstance sees a fully built instance.
   */
  private static volatile FileLogger instance;

  protected FileLogger(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
    super(context, "adsdk_eoitnhdentuiolceaoafdsfasueid", null, 1, uncaughtExceptionHandler);
  }

  /**
   * The handler built here wraps any throwable it receives in a RuntimeException and throws it,
   * whereas AnalyticsLogger's handler only logs.
   */
  private static FileLogger getInstance(Context context) {
    if (instance == null) {
      synchronized (FileLogger.class) {
        if (instance == null) {
          instance = new FileLogger(context, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
              throw new RuntimeException(e);
            }
          });
        }
      }
    }
    return instance;
  }

  @SuppressLint("SimpleDateFormat")
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss.SSS");

  public static void log(Context context, String message) {
  }

  /**
   * Creates a single table; any version change in either direction drops it and recreates it,
   * losing the stored entries.
   */
  @Override public synchronized void onCreate(SQLiteDatabase db) {
    try {
      db.execSQL("CREATE TABLE entries(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, message TEXT);");
    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    }
  }

  @Override public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS entries");
      onCreate(db);
    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    }
  }

  @Override public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS entries");
      onCreate(db);
    } catch (Throwable throwable) {
      onUnexpectedError(throwable);
    }
  }

  /**
   * The inner finally closes the database even when the delete throws, and the outer catch then
   * reports the error.
   */
  public static void clearDatabase(Context context) {
    FileLogger logger = getInstance(context);
    try {
      SQLiteDatabase database = logger.openDatabase();
      if (database == null) {
        return;
      }
      try {
        database.delete("entries", null, null);
      } finally {
        logger.closeDatabase();
      }
    } catch (Throwable throwable) {
      logger.onUnexpectedError(throwable);
    }
  }

  /**
   * Returns null only when the database cannot be opened; on a read error, the entries gathered so
   * far are returned after the error is reported. Each row is inserted at the front and the list
   * is then sorted by date, newest first. Collections.sort is stable, so entries with equal dates
   * stay in reverse read order.
   */
  @Nullable public static synchronized List<LogEntry> getEntries(Context context) {
    Cursor cursor = null;
    List<LogEntry> entries = new ArrayList<>();
    FileLogger logger = getInstance(context);
    try {
      SQLiteDatabase database = logger.openDatabase();
      if (database == null) {
        return null;
      }
      cursor = database.query("entries", null, null, null, null, null, null);
      int dateIndex = cursor.getColumnIndex("date");
      int messageIndex = cursor.getColumnIndex("message");
      while (cursor.moveToNext()) {
        entries.add(0, new LogEntry(cursor.getLong(dateIndex), cursor.getString(messageIndex)));
      }
      // Newest entries first
      Collections.sort(entries, new Comparator<LogEntry>() {
        @Override public int compare(LogEntry lhs, LogEntry rhs) {
          if (rhs.date > lhs.date) {
            return 1;
          } else if (lhs.date > rhs.date) {
            return -1;
          } else {
            return 0;
          }
        }
      });
    } catch (Throwable throwable) {
      logger.onUnexpectedError(throwable);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      logger.closeDatabase();
    }
    return entries;
  }

  /**
   * Holds one row: the stored date value and its message.
   */
  public static class LogEntry {
    public final long date;
    public final String message;

    public LogEntry(long date, String message) {
      this.date = date;
      this.message = message;
    }
  }
}
