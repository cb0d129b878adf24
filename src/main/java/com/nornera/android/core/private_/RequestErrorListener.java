package com.nornera.android.core.private_;

/**
 * Told about request failures worth reporting.
 */
public interface RequestErrorListener
{
    void onError(Throwable error);
}
