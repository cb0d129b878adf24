package com.nornera.android.ads.rewarded;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.models.MarkupAdvertisement;

/**
 * A full-screen ad that rewards the user for watching it: the interstitial ad of a slot (ad unit)
 * whose ad carries a reward, given when the user closes the shown ad.
 */
public class RewardedAd extends InterstitialAd
{
    private RewardedAdListener mListener;

    public RewardedAd(Context context)
    {
        super(context);
    }

    public void setRewardedAdListener(RewardedAdListener listener)
    {
        mListener = listener;
    }

    /**
     * Loads the ad of the given slot.
     */
    public void loadAd(String slot, AdRequest adRequest)
    {
        loadAd(adRequest.setAdUnitId(slot));
    }

    @Override
    protected void notifyOnAdReady()
    {
        super.notifyOnAdReady();
        if (mListener != null)
        {
            mListener.onAdReady(this);
        }
    }

    @Override
    protected void notifyOnAdOpened()
    {
        super.notifyOnAdOpened();
        if (mListener != null)
        {
            mListener.onAdOpened(this);
        }
    }

    @Override
    protected void notifyOnAdError(AdError adError)
    {
        super.notifyOnAdError(adError);
        if (mListener != null)
        {
            mListener.onAdError(this, adError);
        }
    }

    @Override
    protected void notifyOnAdLeftApplication()
    {
        super.notifyOnAdLeftApplication();
        if (mListener != null)
        {
            mListener.onAdLeftApplication(this);
        }
    }

    @Override
    protected void notifyOnAdClosed()
    {
        super.notifyOnAdClosed();
        if (mListener != null)
        {
            Reward reward = ((MarkupAdvertisement) getAd()).getReward();
            if (reward != null)
            {
                mListener.onRewarded(this, reward);
            }
            mListener.onAdClosed(this);
        }
    }
}
