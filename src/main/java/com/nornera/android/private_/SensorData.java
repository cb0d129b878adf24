/*
 * Mutable, pooled holder for one sensor reading: three float axes, a timestamp, and the sensor
 * type. obtain takes an instance from the shared pool without resetting it, and release returns
 * it, so callers set every field they read after obtain.
 */
package com.nornera.android.private_;

public class SensorData {

    private float x;
    private float y;
    private float z;
    /**
     * Seconds, as converted from event nanoseconds by SensorMonitor.
     */
    private double timestamp;
    private int type;

    SensorData() {

    }

    public static SensorData obtain() {
        return (SensorData) SensorDataPool.getPool().acquire();
    }

    public void release() {
        SensorDataPool.getPool().release(this);
    }

    /**
     * Packs x, y and z into a Vector3.
     */
    public Vector3 toVector() {
        return Vector3.of(x, y, z);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
