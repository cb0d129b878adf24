package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

/**
 * Sees the app's uncaught exceptions: a crash raised from the SDK's own code goes to the handler
 * registered here first, and every crash then goes on to the handler the app had before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static final String SDK_PACKAGE = "com.nornera.android.";

    private volatile Thread.UncaughtExceptionHandler sdkHandler;

    private Thread.UncaughtExceptionHandler previous;

    public synchronized void register(Thread.UncaughtExceptionHandler handler)
    {
        sdkHandler = handler;
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
        {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable error)
    {
        try
        {
            if (sdkHandler != null && isFromSdk(error))
            {
                sdkHandler.uncaughtException(thread, error);
            }
        }
        catch (Throwable ignored)
        {
        }
        if (previous != null)
        {
            previous.uncaughtException(thread, error);
        }
    }

    private static boolean isFromSdk(Throwable error)
    {
        for (Throwable cause = error; cause != null; cause = cause.getCause())
        {
            for (StackTraceElement element : cause.getStackTrace())
            {
                if (element.getClassName().startsWith(SDK_PACKAGE))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
