package com.nornera.android.private_;

/**
 * A change of the device's power state: the battery level in percent and whether it is charging.
 */
public class SensorEvent2
{
    private final int batteryLevel;
    private final boolean charging;

    public SensorEvent2(int batteryLevel, boolean charging)
    {
        this.batteryLevel = batteryLevel;
        this.charging = charging;
    }
}
