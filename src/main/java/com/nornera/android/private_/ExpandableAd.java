package com.nornera.android.private_;

import android.app.Activity;

import com.nornera.android.ads.views.EnhancedView;

/**
 * An ad that asked to expand. AdActivity shows it full screen through ExpandedAdFragment, which
 * gives it its container and tells it when the container goes away.
 */
public interface ExpandableAd
{
    /**
     * Fills the container, which fills the activity.
     */
    void expand(EnhancedView container, Activity activity);

    /**
     * The container is going away: the ad goes back to where it was before it expanded.
     */
    void collapse();
}
