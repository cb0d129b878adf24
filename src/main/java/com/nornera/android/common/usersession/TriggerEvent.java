package com.nornera.android.common.usersession;

/**
 * An event handed straight to a chosen set of subscribers, each holding a {@link BoundHandler}.
 */
public interface TriggerEvent extends Event
{
}
