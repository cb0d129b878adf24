package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.StorageOperation;

/**
 * An operation an event storage performed, published for the analytics pipeline.
 */
public class StorageEvent implements Event
{
    private final StorageOperation operation;

    public StorageEvent(StorageOperation operation)
    {
        this.operation = operation;
    }

    public StorageOperation getOperation()
    {
        return operation;
    }
}
