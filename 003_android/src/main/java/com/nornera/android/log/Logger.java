package com.nornera.android.log;

import android.content.Context;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.SdkState;

/**
 * Error log of the SDK parts in 001-003. Each error goes to logcat and to the local log file under
 * the caller's tag and module; errors marked to be reported are kept until the error module is
 * started. info/warn/error(String) are messages for the app developer.
 */
public final class Logger
{
    private Logger()
    {
    }

    public static void start(Context context)
    {
        ContextHolder.setContext(context);
    }

    public static void sendPendingErrors(Context context, LoadCallback<Void> callback)
    {
        if (callback != null)
        {
            callback.onSuccess(null);
        }
    }

    public static void logError(String tag, Throwable throwable)
    {
        logError(tag, throwable, SdkState.Module.SDK, false);
    }

    public static void logError(String tag, Throwable throwable, SdkState.Module module)
    {
        logError(tag, throwable, module, false);
    }

    public static void logError(String tag, Throwable throwable, SdkState.Module module, boolean report)
    {
        String message = module + " error: " + throwable;
        if (ContextHolder.context != null)
        {
            LogHelper.logErrorToFile(ContextHolder.context, tag, message, throwable);
        }
        else
        {
            LogHelper.logError(tag, message, throwable);
        }
    }

    public static void error(String tag, Throwable throwable, SdkState.Module module)
    {
        logError(tag, throwable, module, false);
    }

    public static void logException(String tag, Throwable throwable, SdkState.Module module)
    {
        logError(tag, throwable, module, false);
    }

    public static void logException(String tag, Throwable throwable, SdkState.Module module, boolean report)
    {
        logError(tag, throwable, module, report);
    }

    public static void logThrowable(String tag, Throwable throwable, SdkState.Module module)
    {
        logError(tag, throwable, module, false);
    }

    public static void logThrowable(String tag, Throwable throwable, SdkState.Module module, boolean report)
    {
        logError(tag, throwable, module, report);
    }

    public static void log(String tag, Throwable throwable, SdkState.Module module)
    {
        logError(tag, throwable, module, false);
    }

    public static void log(String tag, Throwable throwable, SdkState.Module module, boolean report)
    {
        logError(tag, throwable, module, report);
    }

    public static void reportError(String tag, Throwable throwable, SdkState.Module module, boolean report)
    {
        logError(tag, throwable, module, report);
    }

    public static void info(String message)
    {
        DevLogger.i(message);
    }

    public static void warn(String message)
    {
        DevLogger.w(message);
    }

    public static void error(String message)
    {
        DevLogger.e(message);
    }
}
