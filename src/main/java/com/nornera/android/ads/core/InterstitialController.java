package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.private_.ExpandableAd;

/**
 * Process-wide holder for the current interstitial ad and session, either of which may be null.
 * Only getInstance is synchronized; the setters are not.
 */
public class InterstitialController
{
    private InterstitialController() {
    }

    public static synchronized InterstitialController getInstance() {

        if (instance == null) {
            instance = new InterstitialController();
        }

        return instance;
    }

    public static void executeRequest(AdRequest2 request) {
        getInstance().startRequest(request);
    }

    public void startRequest(AdRequest2 request) {
        // Runs the request on the SDK's background pool.
        request.execute(AdRequest2.TAG);
    }

    @Nullable
    public InterstitialAd getInterstitialAd()
    {
        return interstitialAd;
    }

    public void setInterstitialAd(@Nullable InterstitialAd interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }

    public ExpandableAd getSession()
    {
        return session;
    }

    public void setSession(@Nullable ExpandableAd session)
    {
        this.session = session;
    }

    /**
     * Keeps the interstitial AdActivity is about to show (null when it is gone).
     */
    public void setCurrentAd(@Nullable InterstitialAd interstitialAd)
    {
        setInterstitialAd(interstitialAd);
    }

    /**
     * Keeps the ad AdActivity is about to show expanded (null when it is gone).
     */
    public void setCurrentAd(@Nullable ExpandableAd expandableAd)
    {
        setSession(expandableAd);
    }

    private InterstitialAd interstitialAd;
    private ExpandableAd session;

    private static InterstitialController instance;

}
