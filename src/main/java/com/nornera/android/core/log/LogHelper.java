package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.log.FileLogger;
import com.nornera.android.private_.ContextHolder;

/**
 * The core log utilities
 *
 * @exclude
 */
public final class LogHelper
{

    /**
     * Prefix for every tag from getTag. For example, getTag("Net") yields TAG + ":Net".
     */
    public static final String TAG = "NorneRa";

    private LogHelper()
    {
    }

    public static String getTag(String simpleTag)
    {
        return TAG + ":" + simpleTag;
    }

    public static String getTag(Class<?> className)
    {
        // Uses only the simple name, so same-named classes in different packages get the same tag.
        return TAG + ":" + className.getSimpleName();
    }

    /**
     * Writes to logcat and to file independently of the environment state
     * @param context Used to write to file
     * @param tag Identifies the sender of the log.
     * @param message Message description of the log.
     * @param th Throwable that cause the exception.
     */
    public static void logErrorToFile(Context context, String tag, String message, Throwable th)
    {
        // Logcat receives the full throwable. The file receives only the message text.
        Log.e(tag, message, th);
        FileLogger.log(context, message);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     * @param th Throwable that cause the exception
     */
    public static void logError(String tag, String message, Throwable th)
    {
        Log.e(tag, message, th);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     */
    public static void logError(String tag, String message)
    {
        Log.e(tag, message);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     * @param e Exception that cause the log
     */
    public static void logWarning(String tag, String message, Exception e)
    {
        Log.w(tag, message, e);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     */
    public static void logWarning(String tag, String message)
    {
        Log.w(tag, message);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     */
    public static void logInfo(String tag, String message)
    {
        Log.i(tag, message);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     */
    public static void logDebug(String tag, String message)
    {
        Log.d(tag, message);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param context Used to write to file.
     * @param tag Identifies the sender of the log.
     * @param message Message description of the log.
     */
    public static void logWarningToFile(Context context, String tag, String message)
    {
        Log.w(tag, message);
        FileLogger.log(context, message);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param context Used to write to file
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     * @param th Throwable that cause the exception
     */
    public static void logWarningToFile(Context context, String tag, String message, Throwable th)
    {
        Log.w(tag, message, th);
        // Only th.getMessage() reaches the file, and the trace goes only to logcat. For example,
        // "Sync failed" with a cause message of "timeout" gives "Sync failed. Error: timeout".
        FileLogger.log(context, message + ". Error: " + th.getMessage());
    }

    /**
     * Writes to logcat independently of the environment state
     * @param context Used to write to file
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     */
    public static void logInfoToFile(Context context, String tag, String message)
    {
        Log.i(tag, message);
        FileLogger.log(context, message);
    }

    /**
     * Writes to logcat independently of the environment state
     * @param context Used to write to file
     * @param tag Identifies the sender of the log
     * @param message Message description of the log
     */
    public static void logDebugToFile(Context context, String tag, String message)
    {
        Log.d(tag, message);
        FileLogger.log(context, message);
    }

    /**
     * Logs the critical error, regardless of the environment state
     * @param tag Error tag that identifies the source of the error
     * @param throwable Throwable object that contains the error details
     */
    static void logCriticalError(final String tag, final Throwable throwable)
    {
        // The raw field is read, so file logging happens only after a context has been set. Before
        // that, the error goes to logcat alone. A null throwable throws in either branch.
        if (ContextHolder.context != null)
        {
            logErrorToFile(ContextHolder.getContext(), tag, "NorneRa critical error: " + throwable.getMessage(), throwable);
        }
        else
        {
            logError(tag, "NorneRa critical error", throwable);
        }
    }
}
