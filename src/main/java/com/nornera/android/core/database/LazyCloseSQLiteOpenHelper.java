package com.nornera.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one writable database among callers. Opens are counted, and the database is closed only
 * after a delay once no caller holds it.
 */
public abstract class LazyCloseSQLiteOpenHelper extends SQLiteOpenHelper
{
  private final AtomicInteger openCount = new AtomicInteger();
  private SQLiteDatabase database;
  private TimeoutTimer closeTimer;
  private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandler;

  protected LazyCloseSQLiteOpenHelper(Context context, String name,
                                      SQLiteDatabase.CursorFactory factory, int version,
                                      @Nullable Thread.UncaughtExceptionHandler exceptionHandler)
  {
    super(context, name, factory, version);
    if (exceptionHandler != null)
    {
      // Held weakly so this helper does not keep the handler alive.
      this.exceptionHandler = new WeakReference<>(exceptionHandler);
    }
  }

  /**
   * Get the number of seconds to delay the close of the database
   */
  protected int getDelaySeconds()
  {
    return 60;
  }

  /**
   * Opens a database or increases the counter of active callers.
   */
  @Nullable
  public synchronized SQLiteDatabase openDatabase()
  {
    try
    {
      Validator.notMainThread("Database methods should not be called on the main thread");
      // Only the caller that raises the count from 0 to 1 fetches the database, which reopens it
      // after a delayed close; so does a caller that finds none open after a failed fetch.
      if (openCount.incrementAndGet() == 1 || database == null || !database.isOpen())
      {
        database = getWritableDatabase();
      }
      if (closeTimer != null)
      {
        closeTimer.stop();
      }
      // Every open restarts the timer, so the close runs getDelaySeconds after the latest open,
      // not the latest close.
      closeTimer = new TimeoutTimer();
      closeTimer.start(closeTask, getDelaySeconds(), TimeUnit.SECONDS);
      return database;
    }
    catch (Throwable t)
    {
      onUnexpectedError(t);
    }
    // Returned after any error, which has been passed to onUnexpectedError.
    return null;
  }

  /**
   * Decreases the counter of active callers; the database itself is closed later by the delayed close task.
   */
  public synchronized void closeDatabase()
  {
    try
    {
      Validator.notMainThread("Database methods should not be called on the main thread");
      // Does not close anything. The pending close task closes the database if the count is zero
      // when it fires.
      openCount.decrementAndGet();
    }
    catch (Throwable t)
    {
      onUnexpectedError(t);
    }
  }

  private Runnable closeTask = new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        // Locks the helper so the check and close cannot interleave with openDatabase.
        synchronized (LazyCloseSQLiteOpenHelper.this)
        {
          Validator.notMainThread("Database methods should not be called on the main thread");
          // If a caller still holds it, the database stays open until a later open restarts the
          // timer or closeNow runs.
          if (openCount.intValue() == 0 && database != null && database.isOpen())
          {
            database.close();
          }
        }
      }
      catch (Throwable t)
      {
        onUnexpectedError(t);
      }
    }
  };

  public synchronized void closeNow()
  {
    try
    {
      Validator.notMainThread("Database methods should not be called on the main thread");
      // Skips the delay but still requires no open callers. The timer is stopped so the task does
      // not fire afterwards.
      if (openCount.intValue() == 0 && database != null && database.isOpen())
      {
        database.close();
        synchronized (LazyCloseSQLiteOpenHelper.this)
        {
          if (closeTimer != null)
          {
            closeTimer.stop();
          }
        }
      }
    }
    catch (Throwable t)
    {
      onUnexpectedError(t);
    }
  }

  protected final void onUnexpectedError(Throwable t)
  {
    // If the handler is absent or already collected, the error is dropped.
    if (exceptionHandler != null)
    {
      Thread.UncaughtExceptionHandler handler = exceptionHandler.get();
      if (handler != null)
      {
        handler.uncaughtException(Thread.currentThread(), t);
      }
    }
  }
}
