package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

/**
 * Hears the events of an {@link InterstitialAdView}. Every callback does nothing unless
 * overridden.
 */
public abstract class InterstitialAdViewListener
{
    /**
     * The ad content is loaded in the view.
     */
    public void onAdLoaded(InterstitialAdView view)
    {
    }

    public void onAdError(InterstitialAdView view, AdError error)
    {
    }

    /**
     * A click on the ad opened its target.
     */
    public void onAdOpened(InterstitialAdView view)
    {
    }

    /**
     * The user closed the view.
     */
    public void onAdClosed(InterstitialAdView view)
    {
    }
}
