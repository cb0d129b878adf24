/*
 * Static entry point for requesting a custom ad. After checking that the Android SDK version is
 * supported, it builds AdRequestParams for AdType.CUSTOM and runs an AdRequest2 through
 * InterstitialController. It then relays the outcome to the caller's RequestListener. Both success
 * and error callbacks are posted to the main thread, so listeners can touch UI directly.
 */
package com.nornera.android.ads.custom;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.ads.core.AdRequest2;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.CustomAd;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.core.profile.UserProfile;

public class CustomAdManager {
	
	/**
	 * A private constructor means this class is only used through its static methods.
	 */
	private CustomAdManager(){};
	
	//---------------------------------------------------------------------------------------------
	
	public static interface RequestListener 
	{
		public void onAdReceived(CustomAdResponse customAdResponse);
		public void onAdError(AdError adError);
	}
	
	//---------------------------------------------------------------------------------------------
	
	public static void requestAd(Context context, AdRequest adRequest,
			final RequestListener listener)
	{
		// On an unsupported SDK version the error is already posted to the listener, and no
		// request is built.
		if (checkForErrorsBeforeRequesting(listener))
		{
			Logger2.info("Requesting CustomAd" + (adRequest != null ? (". " + adRequest) : ""));
			
			AdRequestParams request = new AdRequestParams(AdType.CUSTOM, adRequest, 7);
			
			AdRequest2<CustomAd, Void> adRequester =
					new AdRequest2<CustomAd, Void>(context, request)
			{
				@Override
				public void onAdLoaded(CustomAd ad)
				{
					Logger2.info("CustomAd received");
					// Wraps the ad so that impressions and clicks can be reported through
					// CustomAdResponse.
					final CustomAdResponse testAdResponse = new CustomAdResponse(ad);
					ThreadUtils.runOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onAdReceived(testAdResponse);
						}
					});
				}
				
				@Override
				public void onAdFailed(AdError error)
				{
					Logger2.error("CustomAd request has faield with error: " + error);
					CustomAdManager.notifyAdError(listener, error);
				}
			};
			InterstitialController.executeRequest(adRequester);
		}
	}
	
	public static void requestAd(Context context, final RequestListener listener)
	{
		AdRequest adRequest = null;
		// When the SDK module cannot start, adRequest stays null and is passed on as is. The
		// overload below then logs without request details.
		if (SdkState.Module.SDK.canStart())
		{
			adRequest = new AdRequest();
			adRequest.setUserProfile(UserProfile.getSavedProfile(context));
		}
		requestAd(context, adRequest, listener);
	}
	
	private static boolean checkForErrorsBeforeRequesting(RequestListener listener)
	{
		if (!PermissionUtils.isSdkVersionSupported())
		{
			Logger2.error("Request ad failed. Unsupported Android SDK version.");
			notifyAdError(listener, AdError.INVALID_SDK_VERSION);
			return false;
		}
		
		return true;
	}

	/**
	 * The listener is invoked later on the main thread, not on the thread that hit the error.
	 */
	private static void notifyAdError(final RequestListener listener, final AdError error)
	{
		ThreadUtils.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdError(error);
			}
		});
	}
}
