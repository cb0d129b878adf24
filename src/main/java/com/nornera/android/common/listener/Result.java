package com.nornera.android.common.listener;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Outcome of an asynchronous SDK call: whether it succeeded and the value it gave.
 */
@ApiAccess
public class Result<T>
{
    private final boolean success;

    private final T result;

    public Result(boolean success, T result)
    {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public T getResult()
    {
        return result;
    }
}
