package com.nornera.android.ads.nativeads;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.ads.core.AdRequest2;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.NativeAd;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;
import com.nornera.android.core.profile.UserProfile;

/**
 * Manages ad requests for native ads.
 */
public final class NativeAdManager
{
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private NativeAdManager()
	{
	}

	/**
	 * Requests a new ad using the provided ad request configuration.
	 *
	 * @param context   The application's Context or an Activity Context.
	 * @param adRequest Ad request configuration for this request.
	 * @param listener  The listener to receive the results of the ad request.
	 */
	public static void requestAd(final Context context, final AdRequest adRequest, final RequestListener listener)
	{
		// When this check fails, the listener has already been given an error on the main thread
		// and no request is sent.
		if (checkForErrorsBeforeRequesting(listener))
		{
			// adRequest may be null, as when the two-argument overload cannot build one; the log
			// then omits it.
			Logger2.info("Requesting NativeAd" + (adRequest != null ? ". " + adRequest : ""));

			AdRequestParams internalRequest = new AdRequestParams(AdType.NATIVE_LARGE, adRequest, 7);
			InterstitialController.executeRequest(new AdRequest2<NativeAd, Void>(context, internalRequest)
			{
				@Override
				public void onAdLoaded(NativeAd ad)
				{
					Logger2.info("NativeAd received");
					final NativeAdResponse response = new NativeAdResponse(ad);
					// The response is built on the loading thread, but the listener is always
					// called on the main thread.
					ThreadUtils.runOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onAdReceived(response);
						}
					});
				}

				@Override
				public void onAdFailed(final AdError loadingError)
				{
					Logger2.error("NativeAd request has failed with error: " + loadingError);
					// Load failures go through the same main-thread path as pre-request errors, so
					// listeners see one threading rule for every error.
					notifyAdError(listener, loadingError);
				}
			});
		}
	}

	/**
	 * Requests a new ad using the provided ad request configuration.
	 * <p/>
	 * Overloading method, will be creating the user profile if possible.
	 *
	 * @param context  The application's Context or an Activity Context.
	 * @param listener The listener to receive the results of the ad request.
	 */
	public static void requestAd(final Context context, final RequestListener listener)
	{
		AdRequest adRequest = null;

		// A saved profile is attached only when the ADS module can start. Otherwise null is passed
		// on, and the request still goes ahead if the SDK-version check passes.
		if (SdkState.Module.ADS.canStart())
		{
			adRequest = new AdRequest();
			UserProfile userProfile = UserProfile.getSavedProfile(context);
			adRequest.setUserProfile(userProfile);
		}

		requestAd(context, adRequest, listener);
	}

	/**
	 * Returns false only for an unsupported Android SDK version, after already posting
	 * INVALID_SDK_VERSION. Callers must not notify the listener again.
	 */
	private static boolean checkForErrorsBeforeRequesting(final RequestListener listener)
	{
		boolean stateOk = true;
		if (!PermissionUtils.isSupportedSdkVersion())
		{
			Logger2.error("Request ad failed. Unsupported Android SDK version.");
			notifyAdError(listener, AdError.INVALID_SDK_VERSION);
			stateOk = false;
		}
		return stateOk;
	}

	private static void notifyAdError(final RequestListener listener, final AdError adError)
	{
		ThreadUtils.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdError(adError);
			}
		});
	}

	/**
	 * A listener for receiving notification that an ad has been received or failed to received.
	 */
	public interface RequestListener
	{
		/**
		 * Called when an ad is successfully received.
		 *
		 * @param response A response object with all the NativeAdData retrieved
		 */
		void onAdReceived(NativeAdResponse response);

		/**
		 * Called when an ad is failed to retrieve data
		 *
		 * @param error The reason why the data couldn't be retrieved
		 */
		void onAdError(AdError error);
	}

}
