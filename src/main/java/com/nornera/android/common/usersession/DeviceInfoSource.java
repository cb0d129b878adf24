package com.nornera.android.common.usersession;

/**
 * Each getter returns the type declared here; these are not one shared type.
 */
public interface DeviceInfoSource
{
    void start();

    void stop();

    EventsConfig getSystemInfo();

    EventsConfig getHardwareInfo();

    EventsConfig getSoftwareInfo();

    ConfigHandlerConfig getLocationInfo();

    PrivacyConfig getTelephonyInfo();

    CoreConfig getAccountInfo();

    UserSessionConfig getUserSessionConfig();

    DeviceInfoConfig getSensorInfo();
}
