package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.Map;

/**
 * The values one run of the device data manager collected, under their field names.
 */
public class DeviceData implements Event
{
    private final Map<String, Serializable> values;

    public DeviceData(Map<String, Serializable> values)
    {
        this.values = values;
    }

    public Map<String, Serializable> getValues()
    {
        return values;
    }
}
