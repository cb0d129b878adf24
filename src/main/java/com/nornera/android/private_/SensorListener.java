package com.nornera.android.private_;

/**
 * Receives the device state changes the battery monitor reports, with their time.
 */
public interface SensorListener
{
    void onSensorChanged(SensorEvent2 event, long timestamp);
}
