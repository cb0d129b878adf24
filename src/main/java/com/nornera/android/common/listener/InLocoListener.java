package com.nornera.android.common.listener;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Receives the result of an asynchronous SDK call, on the main thread.
 */
@ApiAccess
public interface InLocoListener<T>
{
    void onResult(Result<T> result);
}
