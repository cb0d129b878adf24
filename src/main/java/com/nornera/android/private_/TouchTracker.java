package com.nornera.android.private_;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Remembers when the user last touched one of the registered views, so that a click can be told
 * from one the ad's own code makes.
 */
public class TouchTracker
{
    /**
     * How long a touch counts as recent.
     */
    private static final long RECENT_MILLIS = 1000;

    private long lastTouch = -1;

    private final View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
            {
                lastTouch = SystemClock.uptimeMillis();
            }
            return false;
        }
    };

    public TouchTracker(View view)
    {
        register(view);
    }

    public void register(View view)
    {
        view.setOnTouchListener(touchListener);
    }

    public boolean wasRecentlyTouched()
    {
        return lastTouch >= 0 && SystemClock.uptimeMillis() - lastTouch <= RECENT_MILLIS;
    }
}
