/*
 * Immutable pairing of an event handler with the SDK module and source name it is registered
 * under; Tracker builds one with the configuration module to receive ConfigBundleEvent.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.common.core.SdkModule;

public class EventSubscriber<EventType extends Event>
{

    private final EventHandler<EventType> handler;
    private final SdkModule scheduler;
    private final String name;

    public EventSubscriber(@NonNull SdkModule scheduler, @NonNull String name, @NonNull EventHandler<EventType> handler)
    {
        this.scheduler = scheduler;
        this.name = name;
        this.handler = handler;
    }

    /**
     * Returns the module passed as the constructor's scheduler argument.
     */
    public SdkModule getModule()
    {
        return scheduler;
    }

    public String getSource()
    {
        return name;
    }

    public EventHandler<EventType> getHandler()
    {
        return handler;
    }

}
