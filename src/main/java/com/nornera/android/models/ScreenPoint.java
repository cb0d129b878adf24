package com.nornera.android.models;

import android.graphics.Rect;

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

    /**
     * The size of the rectangle.
     */
    public static ScreenPoint from(Rect rect)
    {
        return new ScreenPoint(rect.width(), rect.height());
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ScreenPoint))
        {
            return false;
        }
        ScreenPoint that = (ScreenPoint) o;
        return Float.compare(x, that.x) == 0 && Float.compare(y, that.y) == 0;
    }

    @Override
    public int hashCode()
    {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
