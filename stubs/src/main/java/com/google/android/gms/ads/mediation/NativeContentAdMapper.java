/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves and which is an ad service: the mediation adapters (com.nornera.android.mediation.google, .dfp) implement and call these
 * types, and Google Mobile Ads (or a test in its place) loads the adapters and reads what they
 * hand back. No network, no ads of its own; only the members the adapters use.
 * The getters are what Google Mobile Ads reads from the mapper an adapter hands back.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class NativeContentAdMapper extends NativeAdMapper
{
    private String headline;
    private String body;
    private String callToAction;
    private String advertiser;
    private NativeAd.Image logo;
    private List<NativeAd.Image> images;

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

    public final void setLogo(NativeAd.Image logo)
    {
        this.logo = logo;
    }

    public final NativeAd.Image getLogo()
    {
        return logo;
    }

    public final void setImages(List<NativeAd.Image> images)
    {
        this.images = images;
    }

    public final List<NativeAd.Image> getImages()
    {
        return images;
    }
}
