package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;

/**
 * Messages for the app developer, in logcat under the tag {@link LogHelper#TAG}. Errors and
 * warnings are always written; information only while logs are enabled.
 */
public final class DevLogger
{
    private DevLogger()
    {
    }

    public static void e(String message)
    {
        Log.e(LogHelper.TAG, message);
    }

    public static void e(String message, Throwable throwable)
    {
        Log.e(LogHelper.TAG, message, throwable);
    }

    public static void w(String message)
    {
        Log.w(LogHelper.TAG, message);
    }

    public static void w(String message, Throwable throwable)
    {
        Log.w(LogHelper.TAG, message, throwable);
    }

    public static void i(String message)
    {
        if (Environment.isLogEnabled())
        {
            Log.i(LogHelper.TAG, message);
        }
    }

    public static void i(Context context, String message)
    {
        i(message);
    }

    /**
     * The same as i(message), under the name AdView uses.
     */
    public static void info(String message)
    {
        i(message);
    }

    /**
     * The same as e(message), under the name AdView uses.
     */
    public static void error(String message)
    {
        e(message);
    }
}
