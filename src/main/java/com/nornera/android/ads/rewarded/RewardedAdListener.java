package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.AdError;

/**
 * Hears the events of a {@link RewardedAd}; set with
 * {@link RewardedAd#setRewardedAdListener(RewardedAdListener)}.
 */
public interface RewardedAdListener
{
    void onAdReady(RewardedAd ad);

    void onAdOpened(RewardedAd ad);

    /**
     * The user watched the shown ad until closing it and earned its reward.
     */
    void onRewarded(RewardedAd ad, Reward reward);

    void onAdLeftApplication(RewardedAd ad);

    void onAdClosed(RewardedAd ad);

    void onAdError(RewardedAd ad, AdError adError);
}
