package com.nornera.android.core.private_;

/**
 * An unforeseen exception while making a request or handling its result.
 */
public class UnexpectedError extends CriticalSdkException
{
    public UnexpectedError(Throwable cause)
    {
        super(messageOf(cause), cause);
    }
}
