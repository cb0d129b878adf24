package com.nornera.android.common.usersession;

/**
 * The handler of a subscriber that is told of {@link TriggerEvent}s bound to events of type T.
 */
public interface BoundHandler<T extends Event, U extends TriggerEvent>
{
    void handle(U event);
}
