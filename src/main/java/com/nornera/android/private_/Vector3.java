package com.nornera.android.private_;

/**
 * A sensor sample's three axes.
 */
public final class Vector3
{
    public final float x;
    public final float y;
    public final float z;

    private Vector3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 of(float x, float y, float z)
    {
        return new Vector3(x, y, z);
    }
}
