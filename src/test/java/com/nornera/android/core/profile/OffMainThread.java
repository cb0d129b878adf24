package com.nornera.android.core.profile;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a call on another thread, as the SDK runs what it may not do on the main one.
 */
final class OffMainThread
{
    static <T> T call(Callable<T> call) throws Exception
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try
        {
            return executor.submit(call).get();
        }
        finally
        {
            executor.shutdownNow();
        }
    }
}
