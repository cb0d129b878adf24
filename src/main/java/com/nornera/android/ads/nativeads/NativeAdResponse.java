package com.nornera.android.ads.nativeads;

import android.content.Context;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.NativeAd;
import com.nornera.android.private_.AdImpressionLogger;
import com.nornera.android.private_.SdkState;

/**
 * Contains the NativeAdData retrieved.
 * <p/>
 * Also responsible for performing the click or register an impression.
 */
public final class NativeAdResponse
{

	private static final String TAG = LogHelper.getTag(NativeAdResponse.class);
	private final AdImpressionLogger mVisualizationManager;
	private final NativeAd mNativeAd;

	/**
	 * Package-private, so instances come from NativeAdManager when a load succeeds. The impression
	 * logger is bound to the same ad object.
	 */
	NativeAdResponse(NativeAd nativeAd)
	{
		mVisualizationManager = new AdImpressionLogger(nativeAd);
		mNativeAd = nativeAd;
	}

	/**
	 * Data getters
	 */

	public String getTitle()
	{
		return mNativeAd.getTitle();
	}

	public String getDescription()
	{
		return mNativeAd.getDescription();
	}

	public Double getRating()
	{
		return mNativeAd.getRating();
	}

	public String getHighlightText()
	{
		return mNativeAd.getHighlightText();
	}

	public String getIconUrl()
	{
		return mNativeAd.getIconUrl();
	}

	public String getMainImageUrl()
	{
		return mNativeAd.getMainImageUrl();
	}

	public String getCallToAction()
	{
		return mNativeAd.getCallToAction();
	}

	/**
	 * Handles the click for the current native ad.
	 * <p/>
	 * Responsible for starting the AdActivity to manage the click for the current native ad.
	 *
	 * @param context The activity or application context that is responding to the click of this ad.
	 * @return Returns <code>true</code> if the click was sent successfully or <code>false</code> if the
	 * click was not sent successfully.
	 */
	public boolean performClick(Context context)
	{
		// Any Throwable is logged under the ADS module and turned into false, so no exception ever
		// reaches the caller.
		try
		{
			// The empty key targets the ad as a whole. It is the same key NativeAdView uses when
			// the container itself is clicked.
			AdClickTarget adClickTarget = AdClickTarget.fromAdvertisementWithKey(mNativeAd, "");
			return AdActivity.startActivityToManageAdClick(context, mNativeAd, adClickTarget);
		}
		catch (Throwable t)
		{
			Logger.logException(TAG, t, SdkState.Module.ADS);
			return false;
		}
	}

	/**
	 * Records the impression of an ad.
	 *
	 * @param context The activity or application context that is displaying the ad.
	 */
	public void registerImpression(Context context)
	{
		// Impressions are always logged against the ad this response was created with.
		mVisualizationManager.logImpression(context);
	}
}
