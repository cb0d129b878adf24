/*
 * Routes a fixed set of event classes through one handler. The constructor wraps a RequestHandler
 * in an EventSubscriber tied to the events module. register then subscribes that single subscriber
 * on the EventManager once for each class returned by getEventClasses. Whenever the handler turns
 * an incoming event into an SdkEvent, that result is published back onto the same manager.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;

import java.util.Arrays;
import java.util.List;

public class EventClassRegistrar implements Registrable
{

    private final EventManager stream;

    @VisibleForTesting
    protected EventSubscriber<Event> eventStream;

    public EventClassRegistrar(final EventManager stream, final RequestHandler handler)
    {
        this.stream = stream;

        this.eventStream = new EventSubscriber<Event>(SdkModules.EVENTS_MODULE, EventClassRegistrar
                .class.getSimpleName(),
                new EventHandler<Event>()
                {
                    @Override
                    public void onEvent(Event event)
                    {
                        // A null result means the handler produced no SdkEvent for this event, so
                        // nothing is republished.
                        SdkEvent sdkEvent = handler.handle(event);
                        if (sdkEvent != null)
                        {
                            // The qualified outer reference reaches the registrar's manager from
                            // inside the anonymous handler. The produced SdkEvent goes back into
                            // the same stream it came from.
                            EventClassRegistrar.this.stream.publish(sdkEvent);
                        }
                    }
                });
    }

    @VisibleForTesting
    public List<Class<? extends Event>> getEventClasses()
    {
        // Each call builds a new fixed-size list of fifteen classes. A class left out of this list
        // is never delivered to the handler by register.
        return Arrays.asList(
                AppOpenInfo.class,
                BackupDetectionEvent.class,
                CustomEvent.class,
                DependenciesInfo.class,
                DeviceData.class,
                FirstOpeningInfo.class,
                GeneralData.class,
                TimestampedEvidence.class,
                PrivacyEvent2.class,
                RequestPerformedEvent.class,
                SchedulerTriggeredEvent.class,
                ScreenViewData.class,
                SdkInitializationTimeEvent.class,
                StorageEvent.class,
                UserSessionData.class
        );
    }

    @Override
    public void register()
    {
        for (Class<? extends Event> eventClass : getEventClasses())
        {
            // The same subscriber instance is shared by every class. Whether a second register
            // call causes duplicate delivery depends on how EventManager treats repeat
            // subscriptions.
            stream.subscribe(eventClass, eventStream);
        }
    }
}
