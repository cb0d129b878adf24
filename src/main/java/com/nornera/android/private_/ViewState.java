package com.nornera.android.private_;

import android.graphics.Rect;

import com.nornera.android.models.ScreenPoint;

/**
 * The sizes and positions an MRAID creative is told of, in dp: the screen, the largest size the
 * ad may take, its default position and where it is now.
 */
public class ViewState
{
    private final ScreenPoint screenSize;
    private final Rect maxSize;
    private final Rect defaultPosition;
    private final Rect currentPosition;

    public ViewState(ScreenPoint screenSize, Rect maxSize, Rect defaultPosition, Rect currentPosition)
    {
        this.screenSize = screenSize;
        this.maxSize = maxSize;
        this.defaultPosition = defaultPosition;
        this.currentPosition = currentPosition;
    }

    public ScreenPoint getScreenSize()
    {
        return screenSize;
    }

    public Rect getMaxSize()
    {
        return maxSize;
    }

    public Rect getDefaultPosition()
    {
        return defaultPosition;
    }

    public Rect getCurrentPosition()
    {
        return currentPosition;
    }

    public ViewState copy()
    {
        return new ViewState(new ScreenPoint(screenSize.x, screenSize.y), new Rect(maxSize),
                new Rect(defaultPosition), new Rect(currentPosition));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof ViewState))
        {
            return false;
        }
        ViewState that = (ViewState) o;
        return screenSize.equals(that.screenSize) && maxSize.equals(that.maxSize)
                && defaultPosition.equals(that.defaultPosition) && currentPosition.equals(that.currentPosition);
    }

    @Override
    public int hashCode()
    {
        int result = screenSize.hashCode();
        result = 31 * result + maxSize.hashCode();
        result = 31 * result + defaultPosition.hashCode();
        return 31 * result + currentPosition.hashCode();
    }
}
