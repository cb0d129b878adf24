package com.nornera.android.core.profile;

/**
 * What a device registration needs to know of the device and the app.
 */
public interface UserParams
{
    String getAdvertisingId();

    String getAppVersion();

    String getDeviceModel();

    boolean isAdTrackingLimited();
}
