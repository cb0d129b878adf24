package com.nornera.android.common.usersession;

/**
 * Told by a {@link PeriodicRequestScheduler} when its request is due.
 */
public interface NetworkListener
{
    void onUpdateRequested();
}
