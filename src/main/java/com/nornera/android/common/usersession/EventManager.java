/*
 * Declares the event bus that Tracker and UserProfileStoreImpl use: subscribers register per event
 * class, events are published either to all subscribers of their class or to a given set of
 * subscribers, and tasks are scheduled on named worker queues together with an SdkModule argument.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.core.util.WorkerThread;

import java.util.Collection;

public interface EventManager
{

    void start();
    void stop();

    void setErrorLogger(ErrorLogger errorLogger);

    void subscribe(Class<? extends Event> eventType, EventSubscriber subscriber);
    void unsubscribe(Class<? extends Event> eventType, EventSubscriber subscriber);
    void requestExclusiveThread(@NonNull String name);

    void publish(Event event);
    void publishToSubscribers(Event event, Collection<? extends EventSubscriber> subscribers);
    void publishToSubscribersOf(TriggerEvent event, Collection<? extends EventSubscriber> subscribers);

    void scheduleTask(@NonNull String queueName, @NonNull SdkModule priority, @NonNull Runnable task);
    WorkerThread getQueue(@NonNull String name);

}
