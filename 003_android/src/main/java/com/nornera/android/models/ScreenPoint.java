package com.nornera.android.models;

/**
 * A point or size on the screen: x is the width, y the height.
 */
public class ScreenPoint
{
    public final float x;
    public final float y;

    public ScreenPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public float getWidth()
    {
        return x;
    }

    public float getHeight()
    {
        return y;
    }
}
