package com.nornera.android.engagement.internal;

import android.os.Build;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The device values each engagement error report carries.
 */
public final class DeviceInfo
{
    private DeviceInfo()
    {
    }

    public static Map<String, Serializable> collect()
    {
        Map<String, Serializable> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }
}
