package com.nornera.android.core.models;

/**
 * A width and a height in whole pixels or dips.
 */
public class Size
{
    public int width;

    public int height;

    public Size(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Rounds each value to the nearest whole number.
     */
    public void set(float width, float height)
    {
        this.width = Math.round(width);
        this.height = Math.round(height);
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
