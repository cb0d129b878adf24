package com.nornera.android.private_;

import android.view.Gravity;

/**
 * Where a resized ad's close region sits (MRAID customClosePosition).
 */
public enum ClosePosition
{
    TOP_LEFT("top-left", Gravity.TOP | Gravity.LEFT),
    TOP_CENTER("top-center", Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    TOP_RIGHT("top-right", Gravity.TOP | Gravity.RIGHT),
    CENTER("center", Gravity.CENTER),
    BOTTOM_LEFT("bottom-left", Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_CENTER("bottom-center", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    BOTTOM_RIGHT("bottom-right", Gravity.BOTTOM | Gravity.RIGHT);

    private final String value;
    private final int gravity;

    ClosePosition(String value, int gravity)
    {
        this.value = value;
        this.gravity = gravity;
    }

    /**
     * The position of that name, or the default for null or an unknown name.
     */
    public static ClosePosition fromString(String value, ClosePosition defaultPosition)
    {
        for (ClosePosition position : values())
        {
            if (position.value.equals(value))
            {
                return position;
            }
        }
        return defaultPosition;
    }

    public int getGravity()
    {
        return gravity;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
