package com.nornera.android.core.data.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a helper class to manage database creation and version management. <br/>
 * It keeps the database open even after was closed by the user.
 * It will be finally closed after a pause time was reached or it was forced.
 */
public class LazyCloseSQLiteOpenHelper {

    private SQLiteDatabaseWrapper database;

    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The file is closed only while
     * this is zero.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    private TimeoutTimer closeTimer;

    /**
     * Weak, so this helper does not keep the handler alive. Once it is collected, errors are
     * dropped.
     */
    private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandlerRef;

    public LazyCloseSQLiteOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory dbCursorFactory, int dbVersion, Thread.UncaughtExceptionHandler exceptionHandler) {
        database = new SQLiteDatabaseWrapper(context, dbName, dbCursorFactory, dbVersion);
        if (exceptionHandler != null) {
            exceptionHandlerRef = new WeakReference<>(exceptionHandler);
        }
    }

    public void setDatabaseListener(SQLiteDatabaseListener databaseListener) {
        database.setListener(databaseListener);
    }

    /**
     * Subclasses may override the idle time before the close timer fires.
     */
    protected int getDelaySeconds() {
        return 60;
    }

    /**
     * Called to get the database. Opens the database if it is not currently in use and
     * restarts the close timer.
     *
     * @return SQLiteDatabaseWrapper object
     */
    @Nullable
    public synchronized SQLiteDatabaseWrapper openDatabase() {
        try {
            // When this check fails on the main thread, the catch below reports the error and the
            // call returns null.
            Validator.notMainThread("Database methods should not be called on the main thread");

            // Only the caller that raises the count from 0 to 1 opens the file; so does a caller
            // that finds it not open after a failed open.
            if (openCount.incrementAndGet() == 1 || !database.isOpen()) {

                database.openDatabase();
            }

            // Reset close timer
            if (closeTimer != null) {
                closeTimer.stop();
            }

            // Each open replaces the timer, so the close is tried getDelaySeconds after the most
            // recent open, not the most recent close.
            closeTimer = new TimeoutTimer();
            closeTimer.start(closeTask, getDelaySeconds(), TimeUnit.SECONDS);

            return database;
        } catch (Throwable t) {
            onUnexpectedError(t);
            return null;
        }
    }

    public synchronized void closeDatabase() {
        try {
            Validator.notMainThread("Database methods should not be called on the main thread");
            // Never closes the file itself; closing is left to the timer or to closeNow.
            openCount.decrementAndGet();
        } catch (Throwable t) {
            onUnexpectedError(t);
        }
    }

    /**
     * Runnable to close the database when no database methods were called during the time
     * specified.
     */
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {

            try {
                synchronized (LazyCloseSQLiteOpenHelper.this) {

                    Validator.notMainThread("Database methods should not be called on the main thread");

                    // Checked under the helper's lock, so an open running at the same time cannot
                    // receive a database that this task is about to close.
                    if (openCount.intValue() == 0 && database != null && database.isOpen()) {
                        database.closeDatabase();
                    }
                }
            } catch (Throwable t) {
                onUnexpectedError(t);
            }
        }
    };

    /**
     * Closes immediately the database.
     */
    public synchronized void closeNow() {
        try {
            Validator.notMainThread("Database methods should not be called on the main thread");

            // Does nothing while any caller still holds the database open.
            if (openCount.intValue() == 0 && database != null && database.isOpen()) {
                database.closeDatabase();

                synchronized (LazyCloseSQLiteOpenHelper.this) {
                    if (closeTimer != null) {
                        closeTimer.stop();
                    }
                }
            }
        } catch (Throwable t) {
            onUnexpectedError(t);
        }
    }

    /**
     * Errors are passed to the handler on the current thread and never rethrown.
     */
    public final void onUnexpectedError(Throwable t) {
        if (exceptionHandlerRef != null) {
            Thread.UncaughtExceptionHandler exceptionHandler = exceptionHandlerRef.get();
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(Thread.currentThread(), t);
            }
        }
    }
}
