package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

/**
 * Hears the events of an {@link InterstitialAd}; set with
 * {@link InterstitialAd#setInterstitialAdListener(InterstitialAdListener)}.
 */
public interface InterstitialAdListener
{
    /**
     * The ad is loaded; {@link InterstitialAd#show()} may now show it.
     */
    void onAdReady(InterstitialAd interstitialAd);

    /**
     * Loading or showing the ad failed.
     */
    void onAdError(InterstitialAd interstitialAd, AdError adError);

    /**
     * The ad is shown over the app.
     */
    void onAdOpened(InterstitialAd interstitialAd);

    /**
     * A click on the ad took the user out of the app.
     */
    void onAdLeftApplication(InterstitialAd interstitialAd);

    /**
     * The user closed the ad.
     */
    void onAdClosed(InterstitialAd interstitialAd);
}
