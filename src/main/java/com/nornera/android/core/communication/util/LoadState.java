package com.nornera.android.core.communication.util;

/**
 * Where a request is in its life.
 */
public enum LoadState
{
    INACTIVE, RUNNING, FINISHED, CANCELED
}
