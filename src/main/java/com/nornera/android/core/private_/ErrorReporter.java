package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.Module;

/**
 * Hands the failures of one log's storage to a handler, named after the log and its storage.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler
{
    private final String storageName;

    private final String logName;

    private final Thread.UncaughtExceptionHandler handler;

    public ErrorReporter(Context context, String storageName, Module module, String logName,
                         Thread.UncaughtExceptionHandler handler)
    {
        this.storageName = storageName;
        this.logName = logName;
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error)
    {
        handler.uncaughtException(thread, new SdkException(logName + " (" + storageName + "): " + error.getMessage(), error));
    }
}
