package com.nornera.android.private_;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;

public class ViewabilityChecker
{

    /**
     * Reused on every check to avoid an allocation per poll.
     */
    private final Rect visibleRect;

    public ViewabilityChecker()
    {
        visibleRect = new Rect();
    }

    /**
     * Inspect if the view meets all the requirements to be considered viewable.
     *
     * @param view           view to be checked
     * @param visiblePercent percentage of area to be present on screen
     * @return true if view is considered viewable or false otherwise
     */
    public boolean isViewable(@Nullable View view, int visiblePercent)
    {
        if (!(view != null
                && view.isShown()
                && DeviceUtils.isScreenOn(view.getContext())
                && ViewUtils.isAttachedToWindow(view)))
        {
            return false;
        }
        if (!view.getGlobalVisibleRect(visibleRect))
        {
            return false;
        }
        // The long casts keep large views from overflowing int multiplication.
        long visibleArea = visibleRect.height() * (long) visibleRect.width();
        long totalArea = view.getHeight() * (long) view.getWidth();

        // A view with zero area is never viewable. The test uses no division. For example, a
        // 100x100 view with 100x50 visible gives 5000*100 >= 10000*50, so it is viewable at 50.
        return totalArea > 0 && visibleArea * 100 >= totalArea * visiblePercent;
    }

    /**
     * Verifies if a given time has reached a specified threshold.
     * Shared by the {@link ImpressionTracker} and responsible for verifying if the
     * minimum visibility duration for an impression has been reached.
     *
     * @param timeInView       current time in view
     * @param minimumTimeInView min time an ad should be shown view to be recognized as viewable.
     * @return true if the given time in view has reached the min on screen duration
     */
    public boolean hasReachedThreshold(long timeInView, int minimumTimeInView)
    {
        return timeInView >= minimumTimeInView;
    }
}
