package com.nornera.android.common.usersession;

/**
 * Handles the events of one type that an {@link EventSubscriber} receives from the event bus.
 */
public interface EventHandler<T extends Event>
{
    void onEvent(T event);
}
