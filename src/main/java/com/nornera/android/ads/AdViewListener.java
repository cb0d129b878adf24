package com.nornera.android.ads;

/**
 * Hears the events of an {@link AdView}; set with {@link AdView#setAdListener(AdViewListener)}.
 * Called on the main thread.
 */
public interface AdViewListener
{
    /**
     * An ad was loaded and is shown.
     */
    void onAdViewReady(AdView adView);

    /**
     * Loading an ad failed.
     */
    void onAdError(AdView adView, AdError adError);

    /**
     * A click on the ad took the user out of the app.
     */
    void onAdLeftApplication(AdView adView);
}
