/*
 * Contract for a component that sends SdkEvents with a completion callback, can be started,
 * stopped and flushed, and exposes a request-overview listener.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.RequestOverviewListener;

public interface EventsDispatcher
{

    void flush();

    void start();

    void stop();

    void sendEvent(SdkEvent event, EventCallback callback);

    RequestOverviewListener getRequestOverviewListener();
}
