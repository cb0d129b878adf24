package com.nornera.android.private_;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Receives the result of a load, or why it failed. Loaders call onSuccess and onFailure; a
 * callback may take them under the names its file uses instead, onLoaded and onError.
 */
public interface LoadCallback<T>
{
    default void onSuccess(T result)
    {
        onLoaded(result);
    }

    default void onFailure(NorneRaException exception)
    {
        onError(exception);
    }

    default void onLoaded(T result)
    {
    }

    default void onError(NorneRaException exception)
    {
    }
}
