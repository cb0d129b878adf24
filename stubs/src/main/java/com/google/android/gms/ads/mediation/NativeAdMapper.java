/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves and which is an ad service: the mediation adapters (com.nornera.android.mediation.google, .dfp) implement and call these
 * types, and Google Mobile Ads (or a test in its place) loads the adapters and reads what they
 * hand back. No network, no ads of its own; only the members the adapters use.
 * The getters are what Google Mobile Ads reads from the mapper an adapter hands back.
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

public class NativeAdMapper
{
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public void setOverrideClickHandling(boolean overrideClickHandling)
    {
        this.overrideClickHandling = overrideClickHandling;
    }

    public boolean getOverrideClickHandling()
    {
        return overrideClickHandling;
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording)
    {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public boolean getOverrideImpressionRecording()
    {
        return overrideImpressionRecording;
    }

    /** Called when the ad is seen, unless the mapper records impressions itself. */
    public void recordImpression()
    {
    }

    /** Called when the ad's view is clicked, unless the mapper handles clicks itself. */
    public void handleClick(View view)
    {
    }
}
