package com.nornera.android.common.usersession;

/**
 * A part that subscribes on start and begins its work on stop, as the common modules configure
 * and then start it.
 */
public interface Lifecycle
{
    void start();

    void stop();
}
