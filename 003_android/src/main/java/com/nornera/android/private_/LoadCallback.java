package com.nornera.android.private_;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Receives the result of a load, or why it failed.
 */
public interface LoadCallback<T>
{
    void onSuccess(T result);

    void onFailure(NorneRaException exception);
}
