package com.nornera.android.mediation.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

/**
 * Adapter giving Google's mediation the SDK's interstitials: an {@link InterstitialAd} of the
 * "ad_unit_id" server parameter, shown when Google asks.
 */
public class NorneRaInterstitialAdapter implements MediationInterstitialAdapter
{
    private final String requestAgent;
    private InterstitialAd interstitialAd;

    public NorneRaInterstitialAdapter(String requestAgent)
    {
        this.requestAgent = requestAgent;
    }

    @Override
    public void requestInterstitialAd(Context context, final MediationInterstitialListener listener,
                                      Bundle serverParameters, MediationAdRequest mediationAdRequest,
                                      Bundle mediationExtras)
    {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdReady(InterstitialAd ad)
            {
                listener.onAdLoaded(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError adError)
            {
                listener.onAdFailedToLoad(NorneRaInterstitialAdapter.this, Utils.adErrorToAdMobError(adError));
            }

            @Override
            public void onAdOpened(InterstitialAd ad)
            {
                listener.onAdOpened(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onAdLeftApplication(InterstitialAd ad)
            {
                listener.onAdClicked(NorneRaInterstitialAdapter.this);
                listener.onAdLeftApplication(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onAdClosed(InterstitialAd ad)
            {
                listener.onAdClosed(NorneRaInterstitialAdapter.this);
            }
        });
        interstitialAd.loadAd(
                Utils.createAdRequest(mediationAdRequest, serverParameters.getString("ad_unit_id"), requestAgent));
    }

    @Override
    public void showInterstitial()
    {
        interstitialAd.show();
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }
}
