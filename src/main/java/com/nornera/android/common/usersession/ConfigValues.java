package com.nornera.android.common.usersession;

/**
 * The device fields of an event, plus what a registration reports: whether ad tracking is
 * allowed and the consent state key.
 */
public class ConfigValues extends DeviceInfo
{
    private final boolean adTrackingEnabled;
    private final String consentState;

    public ConfigValues(DeviceInfo deviceInfo, boolean adTrackingEnabled, String consentState)
    {
        super(deviceInfo.getTimeZone(), deviceInfo.getSdkCodeVersion(), deviceInfo.getOsVersion(),
                deviceInfo.getMadId(), deviceInfo.getManufacturer(), deviceInfo.getModel());
        this.adTrackingEnabled = adTrackingEnabled;
        this.consentState = consentState;
    }

    public boolean getAdTrackingEnabled()
    {
        return adTrackingEnabled;
    }

    public String getConsentState()
    {
        return consentState;
    }
}
