/*
 * Declares a component that can be started and stopped and that supplies configuration objects for
 * events, critical events, error notification, config handling, privacy, core, user sessions and
 * device info.
 */
package com.nornera.android.common.usersession;

public interface DeviceInfoSource
{
    void start();

    void stop();

    EventsConfig getEventsConfig();

    EventsConfig getCriticalEventsConfig();

    EventsConfig getErrorNotifierConfig();

    ConfigHandlerConfig getConfigHandlerConfig();

    PrivacyConfig getPrivacyConfig();

    CoreConfig getCoreConfig();

    UserSessionConfig getUserSessionConfig();

    DeviceInfoConfig getDeviceInfoConfig();
}
