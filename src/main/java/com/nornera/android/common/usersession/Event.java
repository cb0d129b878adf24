package com.nornera.android.common.usersession;

/**
 * Something published on the event bus. Subscribers are found by the event's class.
 */
public interface Event
{
}
