/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves and which is an ad service: the mediation adapters (com.nornera.android.mediation.google, .dfp) implement and call these
 * types, and Google Mobile Ads (or a test in its place) loads the adapters and reads what they
 * hand back. No network, no ads of its own; only the members the adapters use.
 * The getters are what Google Mobile Ads reads from the mapper an adapter hands back.
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class UnifiedNativeAdMapper
{
    private String headline;
    private String body;
    private String callToAction;
    private String advertiser;
    private Double starRating;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public final void setHeadline(String headline)
    {
        this.headline = headline;
    }

    public final String getHeadline()
    {
        return headline;
    }

    public final void setBody(String body)
    {
        this.body = body;
    }

    public final String getBody()
    {
        return body;
    }

    public final void setCallToAction(String callToAction)
    {
        this.callToAction = callToAction;
    }

    public final String getCallToAction()
    {
        return callToAction;
    }

    public final void setAdvertiser(String advertiser)
    {
        this.advertiser = advertiser;
    }

    public final String getAdvertiser()
    {
        return advertiser;
    }

    public final void setStarRating(Double starRating)
    {
        this.starRating = starRating;
    }

    public final Double getStarRating()
    {
        return starRating;
    }

    public final void setIcon(NativeAd.Image icon)
    {
        this.icon = icon;
    }

    public final NativeAd.Image getIcon()
    {
        return icon;
    }

    public final void setImages(List<NativeAd.Image> images)
    {
        this.images = images;
    }

    public final List<NativeAd.Image> getImages()
    {
        return images;
    }

    public final void setOverrideClickHandling(boolean overrideClickHandling)
    {
        this.overrideClickHandling = overrideClickHandling;
    }

    public final boolean getOverrideClickHandling()
    {
        return overrideClickHandling;
    }

    public final void setOverrideImpressionRecording(boolean overrideImpressionRecording)
    {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public final boolean getOverrideImpressionRecording()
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
