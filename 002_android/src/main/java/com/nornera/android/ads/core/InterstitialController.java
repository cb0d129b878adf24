package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.private_.AdSession;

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

    public AdSession getSession()
    {
        return session;
    }

    public void setSession(@Nullable AdSession session)
    {
        this.session = session;
    }

    private InterstitialAd interstitialAd;
    private AdSession session;

    private static InterstitialController instance;

}
