/*
 * Wraps a RewardedAd for AdMob rewarded video mediation. initialize must run first: it stores the
 * context and listener that loadAd and every callback rely on, sets up the SDK and reports
 * success. loadAd builds a fresh RewardedAd and forwards each of its events to the AdMob listener.
 * showVideo plays the ad once it has loaded.
 */
package com.nornera.android.mediation.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;

public class NorneRaRewardedVideoAdapter implements MediationRewardedVideoAdAdapter
{

	/**
	 * Replaced on each loadAd call; null until the first one.
	 */
	private RewardedAd rewardedAd;
	private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
	/**
	 * Becomes true in initialize, and nothing shown resets it.
	 */
	private boolean isInitialized;
	private Context context;
	/**
	 * Agent string passed into the AdRequest that loadAd builds.
	 */
	private String mediationAgent;

	public NorneRaRewardedVideoAdapter(String requestAgent)
	{
		mediationAgent = requestAgent;
	}

	@Override
	public void initialize(Context context,
	                       MediationAdRequest mediationAdRequest,
	                       String unused,
	                       MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
	                       Bundle serverParameters,
	                       Bundle bundle)
	{
		this.context = context;
		this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
		// The raw "parameter" value goes to Utils.setupNorneRa unchanged, and success is reported
		// as soon as that call returns.
		String parameter = serverParameters.getString("parameter");
		Utils.setupNorneRa(context, parameter);
		isInitialized = true;
		mediationRewardedVideoAdListener.onInitializationSucceeded(NorneRaRewardedVideoAdapter.this);
	}

	@Override
	public void loadAd(MediationAdRequest mediationAdRequest,
	                    Bundle serverParameters,
	                    Bundle bundle)
	{
		// Uses the context stored by initialize, so initialize must have run before this.
		rewardedAd = new RewardedAd(context);
		final String parameter = serverParameters.getString("parameter");
		// The slot derived from the same "parameter" key is both the load target and the unit id
		// of the built AdRequest.
		final String slot = Utils.getAdUnitId(parameter);

		RewardedAdListener listener = new RewardedAdListener()
		{
			@Override
			public void onAdReady(RewardedAd ad)
			{
				mediationRewardedVideoAdListener.onAdLoaded(NorneRaRewardedVideoAdapter.this);
			}

			@Override
			public void onAdOpened(RewardedAd ad)
			{
				// The SDK's single open event is reported to AdMob as opened, then video started.
				mediationRewardedVideoAdListener.onAdOpened(NorneRaRewardedVideoAdapter.this);
				mediationRewardedVideoAdListener.onVideoStarted(NorneRaRewardedVideoAdapter.this);
			}

			@Override
			public void onRewarded(RewardedAd ad, final Reward reward)
			{
				// The RewardItem reads the type and amount from the SDK Reward on each call.
				mediationRewardedVideoAdListener.onRewarded(NorneRaRewardedVideoAdapter.this, new RewardItem()
				{
					@Override
					public String getType()
					{
						return reward.getItem();
					}

					@Override
					public int getAmount()
					{
						return reward.getAmount();
					}
				});
			}

			@Override
			public void onAdLeftApplication(RewardedAd ad)
			{
				// Leaving the app is reported as a click followed by left application.
				mediationRewardedVideoAdListener.onAdClicked(NorneRaRewardedVideoAdapter.this);
				mediationRewardedVideoAdListener.onAdLeftApplication(NorneRaRewardedVideoAdapter.this);

			}

			@Override
			public void onAdClosed(RewardedAd ad)
			{
				mediationRewardedVideoAdListener.onAdClosed(NorneRaRewardedVideoAdapter.this);
			}

			@Override
			public void onAdError(RewardedAd ad, AdError e)
			{
				// Every SDK error is reported to AdMob as a load failure with a translated code.
				mediationRewardedVideoAdListener.onAdFailedToLoad(NorneRaRewardedVideoAdapter.this,
                                                                  Utils.adErrorToAdMobError(e));
			}
		};

		// The listener is attached before loading so callbacks from the load reach it.
		rewardedAd.setRewardedAdListener(listener);
		rewardedAd.loadAd(slot, Utils.createAdRequest(mediationAdRequest, slot, mediationAgent));
	}

	@Override
	public void showVideo()
	{
		// Does nothing if no ad was created yet or its load has not finished.
		if (rewardedAd != null && rewardedAd.isLoaded())
		{
			rewardedAd.show();
		}
	}

	@Override
	public boolean isInitialized()
	{
		return isInitialized;
	}

	/**
	 * Destroy, pause and resume do nothing for this adapter.
	 */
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
