package com.nornera.android.mediation.google;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;

/**
 * Adapter giving Google's mediation the SDK's banners: an {@link AdView} of the banner type of the
 * requested size (smart banner for Google's) showing the ad of the "ad_unit_id" server parameter.
 */
public class NorneRaBannerAdapter implements MediationBannerAdapter
{
    private final String requestAgent;
    private AdView adView;

    public NorneRaBannerAdapter(String requestAgent)
    {
        this.requestAgent = requestAgent;
    }

    @Override
    public void requestBannerAd(Context context, final MediationBannerListener listener, Bundle serverParameters,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle mediationExtras)
    {
        adView = new AdView(context);
        adView.setType(AdType.getBySize(adSize.getWidth(), adSize.getHeight()));
        adView.setAdListener(new AdViewListener()
        {
            @Override
            public void onAdViewReady(AdView view)
            {
                listener.onAdLoaded(NorneRaBannerAdapter.this);
            }

            @Override
            public void onAdError(AdView view, AdError adError)
            {
                listener.onAdFailedToLoad(NorneRaBannerAdapter.this, Utils.adErrorToAdMobError(adError));
            }

            @Override
            public void onAdLeftApplication(AdView view)
            {
                listener.onAdClicked(NorneRaBannerAdapter.this);
                listener.onAdLeftApplication(NorneRaBannerAdapter.this);
            }
        });
        adView.loadAd(Utils.createAdRequest(mediationAdRequest, serverParameters.getString("ad_unit_id"), requestAgent));
    }

    @Override
    public View getBannerView()
    {
        return adView;
    }

    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
    }

    @Override
    public void onPause()
    {
        if (adView != null)
        {
            adView.pause(false);
        }
    }

    @Override
    public void onResume()
    {
        if (adView != null)
        {
            adView.resume();
        }
    }
}
