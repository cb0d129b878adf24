package com.nornera.android.ads.custom;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdDisplayManager;
import com.nornera.android.ads.core.AdRequestCallback;
import com.nornera.android.log.Logger;
import com.nornera.android.models.AdResponse;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.LogCategory;
import com.nornera.android.private_.MainThreadRunner;
import com.nornera.android.private_.NotificationPolicy;
import com.nornera.android.profile.UserProfile;

/**
 * This class provides methods to request {@link CustomAdResponse}s.
 */
public class CustomAdManager
{
	private CustomAdManager()
	{
		/* No need to instantiate. Use static methods instead */
	}

	/**
	 * Interface definition for a callback to be invoked when a {@link CustomAdResponse} is ready to be consumed.
	 */
	public interface RequestListener
	{
		/**
		 * Method that will be called when a {@link CustomAdResponse} is loaded and ready to be consumed.
		 *
		 * @param response the loaded {@link CustomAdResponse}
		 */
		void onAdReceived(CustomAdResponse response);

		/**
		 * Method that will be called when error is detected.
		 *
		 * @param error the error
		 * @see AdError
		 */
		void onAdError(AdError error);
	}

	/**
	 * Request a{@link CustomAdResponse} for a {@link AdType#CUSTOM}.
	 *
	 * @param context    the context
	 * @param listener   the listener
	 */
	public static void requestAd(Context context, final RequestListener listener)
	{
		// Stays null when the SDK module is disabled, so the overload below runs with no request
		// and no saved profile.
		AdRequest request = null;
		if(LogCategory.Module.SDK.isEnabled())
		{
			request = new AdRequest();
			request.setUserProfile(UserProfile.getSavedProfile(context));
		}
		requestAd(context, request, listener);
	}

	/**
	 * Request a{@link CustomAdResponse} for a {@link AdType#CUSTOM}.
	 *
	 * @param context    the context
	 * @param adRequest  the request parameters
	 * @param listener   the listener
	 * @see AdRequest
	 */
	public static void requestAd(Context context, final AdRequest adRequest, final RequestListener listener)
	{
		// Check for typical errors, like invalid SDK version etc
		if(checkForErrorsBeforeRequesting(listener))
		{
			// adRequest may be null; the log line then leaves out the request details.
			Logger.info("Requesting CustomAd" + (adRequest != null ? ". " + adRequest : ""));

			// The last argument is the request timeout, the same slot InterstitialAd fills with
			// its default of seven seconds.
			final AdRequestParams requestParams = new AdRequestParams(AdType.CUSTOM, adRequest, 7);

			AdDisplayManager.request(new AdRequestCallback<AdResponse, Void>(context, requestParams)
			{
				@Override
				public void onSuccess(AdResponse result)
				{
					Logger.info("CustomAd received");

					final CustomAdResponse response = new CustomAdResponse(result);
					// Every listener callback, success or error, is posted to the main thread. The
					// listener is called with no null check, so it must not be null.
					MainThreadRunner.runOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onAdReceived(response);
						}
					});
				}

				@Override
				public void onError(final AdError adError)
				{
					Logger.warn("CustomAd request has failed with error: " + adError);

					notifyAdError(listener, adError);
				}
			});
		}
	}

	//**********************************************************************************************
	//
	// MISC
	//
	//**********************************************************************************************

	private static boolean checkForErrorsBeforeRequesting(final RequestListener listener)
	{
		// Returns false only after the error has been posted, so the caller skips the request but
		// the listener still gets an answer.
		if(!NotificationPolicy.isSdkVersionSupported())
		{
			// No valid SDK Version
			Logger.warn("Request ad failed. Unsupported Android SDK version.");
			notifyAdError(listener, AdError.INVALID_SDK_VERSION);
			return false;
		}
		return true;
	}

	private static void notifyAdError(final RequestListener listener, final AdError adError)
	{
		MainThreadRunner.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdError(adError);
			}
		});
	}
}
