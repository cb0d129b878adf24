/*
 * Declares screen size, orientation, density and on/off queries, dp and px conversions that fill a
 * caller-supplied result object, and a listener contract for screen state changes.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.models.Size;

public interface ScreenHelper
{

    Size getScreenSizeInDp( Context context );

    Size getScreenSizeInPx( Context context );

    int getScreenOrientation( Context context );

    /**
     * Scale factor between dp and px: px equals dp times density.
     */
    float getDensity();

    /**
     * The density of the screen the context shows on, for callers without a ScreenHelper.
     */
    static float getDensity( Context context )
    {
        return context.getResources().getDisplayMetrics().density;
    }

    boolean isScreenOn();

    boolean addScreenStateListener( ScreenStateListener listener );

    boolean removeScreenStateListener( ScreenStateListener listener );

    float dipToPx( float dip );

    float pxToDip( float px );

    /**
     * Writes into the second argument instead of returning a new object, so callers can reuse one
     * result instance.
     */
    void pxToDip( Rect rect, Rect result );

    void dipToPx( Rect rect, Rect result );

    void pxToDip( Size sizePx, Size sizeDip );

    void dipToPx( Size sizeDip, Size sizePx );

    /**
     * In the implementation, it receives true on a user-present broadcast and false on screen-off.
     */
    interface ScreenStateListener
    {
        void onScreenStateChanged( boolean isScreenOn );
    }
}
