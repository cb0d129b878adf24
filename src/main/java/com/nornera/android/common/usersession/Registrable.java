package com.nornera.android.common.usersession;

/**
 * Something that subscribes itself to the event bus when registered.
 */
public interface Registrable
{
    void register();
}
