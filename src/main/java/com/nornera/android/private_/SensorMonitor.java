/*
 * Streams accelerometer, magnetometer, gyroscope and proximity readings to one SensorDataListener
 * on a background thread. start creates the thread and registers each sensor the device has, with
 * callbacks delivered through that thread's handler. onSensorChanged turns each event into a
 * pooled SensorData and passes it on. stop unregisters the sensors and quits the thread, and a
 * crash on the thread stops monitoring and forwards the error to the listener. The volatile
 * running flag ties start and stop together across threads.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorMonitor implements SensorEventListener,
        Thread.UncaughtExceptionHandler {

    private final SensorManager sensorManager;
    /**
     * The sensor fields are null when the device lacks that sensor; each use below checks for
     * null.
     */
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final Sensor gyroscope;
    private final Sensor proximitySensor;
    private final SensorDataListener listener;
    private BackgroundHandler handler;
    /**
     * Written by start and stop on the caller's thread and read by the registration task on the
     * handler thread, hence volatile.
     */
    private volatile boolean running;

    public SensorMonitor(Context context, SensorDataListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.listener = listener;
        running = false;
    }

    public void start() {
        // A new thread for each start, with this monitor as its exception handler.
        handler = new BackgroundHandler("Sensor Manager", this);
        handler.start();
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // running is set before this task is posted, so a stop before the task runs
                // still quits the handler thread.
                if (accelerometer != null) {
                    sensorManager.registerListener(
                            SensorMonitor.this,
                            accelerometer,
                            SensorManager.SENSOR_DELAY_FASTEST,
                            handler.getHandler());
                }

                if (magnetometer != null) {
                    sensorManager.registerListener(
                            SensorMonitor.this,
                            magnetometer,
                            SensorManager.SENSOR_DELAY_FASTEST,
                            handler.getHandler());
                }

                if (gyroscope != null) {
                    sensorManager.registerListener(
                            SensorMonitor.this,
                            gyroscope,
                            SensorManager.SENSOR_DELAY_FASTEST,
                            handler.getHandler());
                }

                // Proximity uses the normal rate, while the three motion sensors use the fastest.
                if (proximitySensor != null) {
                    sensorManager.registerListener(
                            SensorMonitor.this,
                            proximitySensor,
                            SensorManager.SENSOR_DELAY_NORMAL,
                            handler.getHandler());
                }

                // If stop ran while registration was still queued, its per-sensor unregister came
                // too early, so everything registered just now is undone here.
                if (!running) {
                    sensorManager.unregisterListener(SensorMonitor.this);
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }

        // Event timestamps are nanoseconds; dividing by 1e9 gives seconds, so 2,500,000,000 ns
        // becomes 2.5.
        double timestamp = 1.0 * event.timestamp / 1.0e9;
        // This method does not release the pooled instance after the listener call.
        SensorData sensorData = SensorData.obtain();
        sensorData.setType(event.sensor.getType());
        sensorData.setTimestamp(timestamp);

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorData.setX(event.values[0]);
                sensorData.setY(event.values[1]);
                sensorData.setZ(event.values[2]);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                sensorData.setX(event.values[0]);
                sensorData.setY(event.values[1]);
                sensorData.setZ(event.values[2]);
                break;
            case Sensor.TYPE_GYROSCOPE:
                sensorData.setX(event.values[0]);
                sensorData.setY(event.values[1]);
                sensorData.setZ(event.values[2]);
                break;
            // Proximity reports a single distance value, so only x is set.
            case Sensor.TYPE_PROXIMITY:
                sensorData.setX(event.values[0]);
                break;
        }

        listener.onSensorData(sensorData);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void stop() {
        // Guarded by running, so repeated calls, or a call before start, do nothing.
        if (running) {
            running = false;
            if (accelerometer != null) {
                sensorManager.unregisterListener(SensorMonitor.this, accelerometer);
            }

            if (magnetometer != null) {
                sensorManager.unregisterListener(SensorMonitor.this, magnetometer);
            }

            if (gyroscope != null) {
                sensorManager.unregisterListener(SensorMonitor.this, gyroscope);
            }

            if (proximitySensor != null) {
                sensorManager.unregisterListener(SensorMonitor.this, proximitySensor);
            }

            if (handler != null) {
                handler.quit();
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Monitoring is stopped first, and only then does the listener get the error.
        stop();
        listener.uncaughtException(t, e);
    }
}
