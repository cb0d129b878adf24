package com.nornera.android.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;

/**
 * Messages for the app developer in logcat, under the SDK tag, through {@link DevLogger}:
 * information only while logs are enabled (core.Environment), notices, warnings and errors always.
 */
public final class Logger2
{
    private Logger2()
    {
    }

    public static void info(String message)
    {
        DevLogger.i(message);
    }

    public static void info(String message, Throwable throwable)
    {
        DevLogger.i(message + ". Error: " + throwable);
    }

    public static void notice(Context context, String message)
    {
        Log.i(LogHelper.TAG, message);
    }

    public static void warn(String message)
    {
        DevLogger.w(message);
    }

    public static void error(String message)
    {
        DevLogger.e(message);
    }

    public static void logInfo(String message)
    {
        info(message);
    }

    public static void logWarning(String message)
    {
        warn(message);
    }

    public static void logError(String message)
    {
        error(message);
    }
}
