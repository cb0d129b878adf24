package com.nornera.android.common.usersession;

/**
 * The device and app data of the periodic general-data event.
 */
public class GeneralData implements Event
{
    private final SdkMetadata deviceInfo;

    public GeneralData(SdkMetadata deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    public SdkMetadata getDeviceInfo()
    {
        return deviceInfo;
    }
}
