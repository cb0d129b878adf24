package com.nornera.android.common.usersession;

/**
 * The device fields every SDK event carries.
 */
public class DeviceInfo
{
    private final String timeZone;
    private final int sdkCodeVersion;
    private final int osVersion;
    private final String madId;
    private final String manufacturer;
    private final String model;

    public DeviceInfo(String timeZone, int sdkCodeVersion, int osVersion, String madId, String manufacturer, String model)
    {
        this.timeZone = timeZone;
        this.sdkCodeVersion = sdkCodeVersion;
        this.osVersion = osVersion;
        this.madId = madId;
        this.manufacturer = manufacturer;
        this.model = model;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public int getSdkCodeVersion()
    {
        return sdkCodeVersion;
    }

    public int getOsVersion()
    {
        return osVersion;
    }

    public String getMadId()
    {
        return madId;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public String getModel()
    {
        return model;
    }
}
