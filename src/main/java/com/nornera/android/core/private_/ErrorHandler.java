package com.nornera.android.core.private_;

/**
 * Receives what a task threw.
 */
public interface ErrorHandler
{
    void onError(Throwable throwable) throws Throwable;
}
