/*
 * Receives each sensor reading, and, as an exception handler, failures from the sensor thread.
 */
package com.nornera.android.private_;

public interface SensorDataListener extends Thread.UncaughtExceptionHandler {
    void onSensorData(SensorData data);
}
