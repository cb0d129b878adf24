package com.nornera.android.ads.interstitial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.private_.BaseFragment;

/**
 * Shows the loaded interstitial kept in InterstitialController over the app, and tells its
 * listener when it opens, when a click leaves the app and when it closes.
 */
public class InterstitialAdFragment extends BaseFragment
{
    private InterstitialAd interstitialAd;
    private InterstitialAdView adView;

    public static InterstitialAdFragment newInstance()
    {
        return new InterstitialAdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        interstitialAd = InterstitialController.getInstance().getInterstitialAd();
        if (interstitialAd == null || interstitialAd.getInterstitialAdView() == null)
        {
            close();
            return null;
        }
        interstitialAd.onActivityAttached(getActivity());
        adView = interstitialAd.getInterstitialAdView();
        if (adView.getParent() != null)
        {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.setActivity(getActivity());
        adView.setAdListener(new InterstitialAdViewListener()
        {
            @Override
            public void onAdOpened(InterstitialAdView view)
            {
                interstitialAd.notifyOnAdLeftApplication();
            }

            @Override
            public void onAdClosed(InterstitialAdView view)
            {
                close();
            }
        });
        if (savedInstanceState == null)
        {
            interstitialAd.notifyOnAdOpened();
        }
        return adView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public void onPause()
    {
        if (adView != null)
        {
            adView.pause(getActivity().isFinishing());
        }
        super.onPause();
    }

    @Override
    public boolean handleBackPressed()
    {
        return adView != null && adView.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        if (adView != null && getActivity() != null && getActivity().isFinishing())
        {
            adView.destroy();
            interstitialAd.notifyOnAdClosed();
        }
        super.onDestroy();
    }
}
