package com.nornera.android.common.usersession;

/**
 * One sensor of the device: its name and vendor.
 */
public class SensorInfo
{
    private final String name;

    private final String vendor;

    public SensorInfo(String name, String vendor)
    {
        this.name = name;
        this.vendor = vendor;
    }

    public String getName()
    {
        return name;
    }

    public String getVendor()
    {
        return vendor;
    }
}
