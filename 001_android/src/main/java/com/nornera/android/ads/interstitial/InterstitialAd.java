package com.nornera.android.ads.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdDisplayManager;
import com.nornera.android.ads.core.AdRequestCallback;
import com.nornera.android.log.Logger;
import com.nornera.android.models.Ad;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.LogCategory;
import com.nornera.android.private_.MainThreadRunner;
import com.nornera.android.private_.NotificationPolicy;
import com.nornera.android.private_.Preconditions;
import com.nornera.android.private_.ScreenUtils;
import com.nornera.android.profile.UserProfile;

/**
 * Interstitial ad is shown over your application's activity.
 * <br>
 * <br>
 * You should use {@link InterstitialAd#loadAd(AdRequest)} to preload an ad.
 * When {@link InterstitialAdListener#onAdReady(InterstitialAd)} is fired then the ad is ready to be
 * displayed by calling {@link InterstitialAd#show()}.
 */
public class InterstitialAd
{

	/**
	 * The lifecycle only moves forward: UNLOADED, LOADING, LOADED, then FINISHED once shown or
	 * rejected. Nothing leaves FINISHED, so a finished object is never reused and a new instance
	 * is needed.
	 */
	private static final int UNLOADED = 0;
	private static final int LOADING = 1;
	private static final int LOADED = 2;
	private static final int FINISHED = 3;

	private final MutableContextWrapper mContext;

	private Ad mAd;
	private int mState;
	private int mRequestTimeout;
	private int mScreenOrientation;
	private InterstitialAdListener mListener;
	private InterstitialAdView mInterstitialAdView;

	/**
	 * Constructor that requires a {@link Context}.
	 *
	 * @param context the Context
	 */
	public InterstitialAd(Context context)
	{
		Preconditions.checkNotNull(context, "Context");

		mContext = new MutableContextWrapper(context);

		// Default request timeout in seconds. setRequestTimeout raises anything below 5 to 5.
		mRequestTimeout = 7;

		// -1 means no orientation has been chosen. The first load resolves it from the current
		// screen and keeps it.
		mScreenOrientation = -1;

		// With the ads module disabled the object starts FINISHED, so every later load and show
		// reports an error.
		mState = LogCategory.Module.ADS.isEnabled() ? UNLOADED : FINISHED;
	}

	/**
	 * Loads an ad using the saved user profile, when the ads module is enabled.
	 */
	public void loadAd()
	{
		AdRequest request = null;

		if(LogCategory.Module.ADS.isEnabled())
		{
			request = new AdRequest();
			request.setUserProfile(UserProfile.getSavedProfile(mContext));
		}

		loadAd(request);
	}

	/**
	 * Loads a new ad for {@link InterstitialAdListener}. This method can be executed by any thread.
	 *
	 * @param request the request
	 * @see AdRequest
	 */
	public void loadAd(final AdRequest request)
	{
		// Load, show and the callbacks below all change mState on the main thread, so the state
		// checks never race each other.
		MainThreadRunner.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.info("Loading InterstitialAd" + (request != null ? ". " + request : ""));

				if(!NotificationPolicy.isSdkVersionSupported())
				{
					// Unsupported Android SDK version
					Logger.warn("InterstitialAd.loadAd() failed. Invalid SDK Version");
					mState = FINISHED;
					notifyOnAdError(AdError.INVALID_SDK_VERSION);
					return;
				}

				// A disabled module ends the object in any state except while a request is in
				// flight.
				if(mState != LOADING && !LogCategory.Module.ADS.isEnabled())
				{
					Logger.warn("InterstitialAd.loadAd() failed. Invalid sdk state");
					mState = FINISHED;
					notifyOnAdError(AdError.INTERNAL_ERROR);
					return;
				}

				if(mState == UNLOADED)
				{
					mState = LOADING;

					// An orientation set before loading wins. Otherwise the current screen
					// orientation is captured once and reused by later loads.
					if(mScreenOrientation == -1)
					{
						mScreenOrientation = ScreenUtils.getOrientation(mContext);
					}

					AdType adType = AdType.getFullscreenType(mContext, mScreenOrientation);
					AdRequestParams requestParams = new AdRequestParams(adType, request, mRequestTimeout);
					requestParams.setInterstitial(true);

					AdDisplayManager.request(new AdRequestCallback<Ad, Void>(mContext, requestParams)
					{
						@Override
						public void onSuccess(Ad result)
						{
							// The view is built from mAd, so mAd must be set before
							// loadInterstitialAdView runs.
							mAd = result;
							loadInterstitialAdView();
						}

						@Override
						public void onError(AdError adError)
						{
							mState = FINISHED;
							notifyOnAdError(adError);
						}
					});
				}
				else if(mState == LOADING)
				{
					Logger.warn("InterstitialAd load error: The InterstitialAd is already loading");
				}
				else if(mState == LOADED)
				{
					Logger.warn("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
					// Fires onAdReady again, so a second load call on a loaded ad still gets a
					// callback.
					notifyOnAdReady();
				}
				else if(mState == FINISHED)
				{
					Logger.warn("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
					notifyOnAdError(AdError.INVALID_REQUEST);
				}
			}
		});
	}

	private void loadInterstitialAdView()
	{
		// Built on the MutableContextWrapper so onActivityAttached can later switch its base
		// context to the activity that shows the ad.
		mInterstitialAdView = new InterstitialAdView(mContext);
		mInterstitialAdView.setAdListener(new InterstitialAdViewListener()
		{
			@Override
			public void onAdLoaded(InterstitialAdView interstitialAdView)
			{
				// LOADED is set only after the view has built its content, not when the response
				// arrives, so isLoaded() means the ad can be shown.
				mState = LOADED;
				notifyOnAdReady();
			}

			@Override
			public void onAdError(InterstitialAdView interstitialAdView, AdError adError)
			{
				mState = FINISHED;
				notifyOnAdError(adError);
			}
		});

		// Builds the InterstitialAdView and gets notified by the InterstitialAdViewListener
		mInterstitialAdView.loadAd(mAd);
	}

	/**
	 * Sets the given activity as base context of the inner interstitial ad view.
	 *
	 * @param activity the activity
	 */
	protected void onActivityAttached(Activity activity)
	{
		((MutableContextWrapper) getInterstitialAdView().getContext()).setBaseContext(activity);
	}

	/**
	 * @return the inner interstitial ad view
	 */
	protected InterstitialAdView getInterstitialAdView()
	{
		// Null until a load succeeds. onActivityAttached relies on it, so it needs a loaded ad.
		return mInterstitialAdView;
	}

	/**
	 * Shows the ad.
	 * <br>
	 * <br>
	 * Notifies an error if you try to open an ad that has not yet been loaded.
	 */
	public void show()
	{
		MainThreadRunner.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Check if ad is loaded
				if(mState == LOADED)
				{
					try
					{
						// Start the ad activity to show the fullscreen ad
						AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
						// Set only after the activity starts. On ActivityNotFoundException the
						// state stays LOADED, so show() can be retried.
						mState = FINISHED;
					}
					catch(ActivityNotFoundException e)
					{
						Logger.error("InterstitialAd show error: Missing " + AdActivity.class.getName());
						notifyOnAdError(AdError.INVALID_REQUEST);
					}
				}
				else if(mState == FINISHED)
				{
					Logger.warn("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
					notifyOnAdError(AdError.INVALID_REQUEST);
				}
				else
				{
					Logger.warn("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
					notifyOnAdError(AdError.INVALID_REQUEST);
				}
			}
		});
	}

	//**********************************************************************************************
	//
	// SETTERS AND GETTERS
	//
	//**********************************************************************************************

	/**
	 * Sets the particular {@link InterstitialAdListener} to the ad
	 *
	 * @param listener the listener
	 */
	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		mListener = listener;
	}

	/**
	 * Sets tha ad request timeout to load. (in seconds)
	 *
	 * @param requestTimeout the request timeout
	 */
	public void setRequestTimeout(int requestTimeout)
	{
		// Example: 3 becomes 5 and 10 stays 10. The value is read when the request is built, so it
		// affects only the next load.
		if(requestTimeout < 5)
		{
			requestTimeout = 5;
		}

		mRequestTimeout = requestTimeout;
	}

	/**
	 * Checks for the ad to be ready.
	 *
	 * @return <code>true</code>, when the interstitial ad is ready, <code>false</code> otherwise.
	 */
	public boolean isLoaded()
	{
		return mState == LOADED;
	}

	Ad getAd()
	{
		return mAd;
	}

	/**
	 * Returns the setted orientation.
	 *
	 * @return the int
	 */
	public int getScreenOrientation()
	{
		// Stays -1 until it is set here or resolved by the first load.
		return mScreenOrientation;
	}

	/**
	 * Specify here the screen orientation used to pick the fullscreen ad type.
	 * <br>
	 * Unless you specify an orientation, the current screen orientation is used when the ad is loaded.
	 *
	 * @param screenOrientation the screen orientation
	 */
	public void setScreenOrientation(int screenOrientation)
	{
		mScreenOrientation = screenOrientation;
	}

	//**********************************************************************************************
	//
	// NOTIFY LISTENERS
	//
	//**********************************************************************************************

	protected void notifyOnAdOpened()
	{
		// The listener is optional. Every notification is dropped while it is null.
		if(mListener != null)
		{
			mListener.onAdOpened(this);
		}
	}

	protected void notifyOnAdReady()
	{
		Logger.info("The InterstitialAd is ready to be shown");
		if(mListener != null)
		{
			mListener.onAdReady(this);
		}
	}

	protected void notifyOnAdError(AdError adError)
	{
		Logger.warn("InterstitialAd error: " + adError + "");
		if(mListener != null)
		{
			mListener.onAdError(this, adError);
		}
	}

	protected void notifyOnAdLeftApplication()
	{
		Logger.info("InterstitialAd has left application");
		if(mListener != null)
		{
			mListener.onAdLeftApplication(this);
		}
	}

	protected void notifyOnAdClosed()
	{
		Logger.info("InterstitialAd is closed");
		if(mListener != null)
		{
			mListener.onAdClosed(this);
		}
	}
}
