package com.nornera.android.core.util;

import android.os.Build;

/**
 * Checks the device for signs that it is not a regular one.
 */
public final class DeviceChecks
{
    private DeviceChecks()
    {
    }

    /**
     * "rooted" when the system was built with test keys, otherwise "regular".
     */
    public static String checkIrregularity()
    {
        return Build.TAGS != null && Build.TAGS.contains("test-keys") ? "rooted" : "regular";
    }
}
