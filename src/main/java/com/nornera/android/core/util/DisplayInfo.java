package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.models.Size;

/**
 * Sizes come in pixels or dp as each name says. The Rect and Size overloads write their result
 * into the second argument.
 */
public interface DisplayInfo
{
    // Display Information ************************************************************************
    /**
     * The total size of the display in dp
     */
    Size getScreenSizeDp(Context context);

    /**
     * The total size of the display in pixels
     */
    Size getScreenSize(Context context);

    /**
     * The orientation of the screen
     */
    int getOrientation(Context context);

    /**
     * How many pixels correspond to one dp of the user system
     */
    float getDensity();

    /**
     * Defines if the screen of the user system is on
     */
    boolean isScreenOn();

    // Measure Information ************************************************************************

    float dpToPx(float dp);

    float pxToDp(float px);

    /**
     * The second argument receives the result and is overwritten.
     */
    void dpToPx(Rect dp, Rect px);

    void pxToDp(Rect px, Rect dp);

    void dpToPx(Size dp, Size px);

    void pxToDp(Size px, Size dp);

    // Screen Listener

    boolean addScreenListener(ScreenListener listener);

    boolean removeScreenListener(ScreenListener listener);

    /**
     * Called with the new screen state whenever it changes.
     */
    interface ScreenListener
    {
        void onScreenStateChanged(boolean screenOn);
    }
}
