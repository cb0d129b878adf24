package com.nornera.android.common.usersession;

/**
 * A part that does its periodic work when started.
 */
public interface PeriodicTask
{
    void start();
}
