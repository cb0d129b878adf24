package com.nornera.android.log;

import android.content.Context;

import com.nornera.android.core.Module;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.SdkState;

import java.util.EnumMap;

/**
 * Error log of NorneRa's SDK parts: each error goes to logcat and to the core's error upload
 * (CriticalErrorManager), under the caller's tag and module; report uploads it at once.
 * info/warn/error(String) are messages for the app developer.
 */
public final class Logger
{
    /**
     * The core's module for each SDK module, under the same name.
     */
    private static final EnumMap<SdkState.Module, Module> modules = new EnumMap<>(SdkState.Module.class);

    private Logger()
    {
    }

    /**
     * Starts the error upload, which also sends the errors kept from before.
     */
    public static void start(Context context)
    {
        ContextHolder.setContext(context);
        CriticalErrorManager.getInstance();
    }

    public static void sendPendingErrors(Context context, LoadCallback<Void> callback)
    {
        start(context);
        if (callback != null)
        {
            callback.onSuccess(null);
        }
    }

    private static synchronized Module coreModule(SdkState.Module module)
    {
        Module coreModule = modules.get(module);
        if (coreModule == null)
        {
            coreModule = new Module(module.toString());
            modules.put(module, coreModule);
        }
        return coreModule;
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
        if (ContextHolder.context != null)
        {
            CriticalErrorManager.notifyError(tag, throwable, coreModule(module), report);
        }
        else
        {
            LogHelper.logError(tag, module + " error", throwable);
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
