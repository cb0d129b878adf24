package com.nornera.android.ads.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdRequest2;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.log.Logger;
import com.nornera.android.models.Advertisement;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.DeviceUtils;
import com.nornera.android.private_.AdValidatorBase;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.core.profile.UserProfile;

/**
 * Represents a Interstitial Ad, that covers the interface of their host app.
 */
public class InterstitialAd
{

    private static final int UNLOADED = 0;

    private static final int LOADING = 1;

    private static final int LOADED = 2;

    private static final int FINISHED = 3;

    private final MutableContextWrapper mContext;

    private int mState;

    private InterstitialAdListener mListener;

    private Advertisement mAd;

    private InterstitialAdView mInterstitialAdView;

    private int mRequestTimeout;

    private int mScreenOrientation;

    /**
     * Instantiate a Interstitial Ad.
     *
     * @param context the context
     */
    public InterstitialAd(Context context)
    {
        // The wrapper lets onActivityAttached later swap in the showing Activity as base context;
        // the view built from mContext shares this same wrapper object.
        AdValidatorBase.checkNotNull(context, "Context");
        mContext = new MutableContextWrapper(context);
        // Default request timeout is 7 seconds; setRequestTimeout never lowers it below 5.
        mRequestTimeout = 7;
        mScreenOrientation = -1;

        // If the ads module cannot start at construction, the object begins FINISHED and every
        // later load or show reports an error.
        mState = SdkState.Module.ADS.canStart() ? UNLOADED : FINISHED;
    }

    /**
     * Loads the ad.
     */
    public void loadAd()
    {
        // Stays null when the module cannot start; loadAd(AdRequest) then handles the invalid
        // state.
        AdRequest adRequest = null;
        if (SdkState.Module.ADS.canStart())
        {
            adRequest = new AdRequest();
            UserProfile userProfile = UserProfile.getSavedProfile(mContext);
            adRequest.setUserProfile(userProfile);
        }
        this.loadAd(adRequest);
    }

    /**
     * Loads the ad.
     *
     * @param adRequest the ad request
     */
    public void loadAd(final AdRequest adRequest)
    {
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.info("Loading InterstitialAd" + (adRequest != null ? ". " + adRequest : ""));
                // The SDK version check comes first and forces FINISHED whatever the current
                // state.
                if (!PermissionUtils.isSdkVersionValid())
                {
                    Logger
                        .warn("InterstitialAd.loadAd() failed. Invalid SDK Version");
                    mState = FINISHED;
                    notifyOnAdError(AdError.INVALID_SDK_VERSION);
                }
                else if (mState == LOADING
                    || SdkState.Module.ADS.canStart())
                {
                    // States only move forward (UNLOADED, LOADING, LOADED, FINISHED), except that a
                    // failed load returns to UNLOADED so the caller may retry.
                    if (mState == UNLOADED)
                    {
                        // Set before the async load so repeated calls land in the "already
                        // loading" branch instead of starting a second request.
                        mState = LOADING;

                        // -1 means the current device orientation is used
                        if (mScreenOrientation == -1)
                        {
                            // The resolved orientation is stored, so getScreenOrientation returns
                            // it afterwards instead of -1.
                            mScreenOrientation = DeviceUtils.getScreenOrientation(mContext);
                        }

                        // Orientation is read only here, so it must be set before the first load
                        // to have any effect.
                        AdType adType = AdType.getFullscreenType(mContext, mScreenOrientation);
                        AdRequestParams adloaderRequest =
                            new AdRequestParams(adType, adRequest, mRequestTimeout);
                        adloaderRequest.setCacheEnabled(true);

                        InterstitialController.executeRequest(new AdRequest2<Advertisement, Void>(mContext, adloaderRequest)
                        {
                            @Override
                            public void onAdLoaded(Advertisement response)
                            {
                                // Stored before the view loads because loadInterstitialAdView and
                                // getAd read mAd.
                                mAd = response;
                                loadInterstitialAdView();
                            }

                            @Override
                            public void onAdFailed(AdError error)
                            {
                                mState = UNLOADED;
                                notifyOnAdError(error);
                            }
                        });
                    }
                    else if (mState == LOADING)
                    {
                        Logger
                            .warn("InterstitialAd load error: The InterstitialAd is already loading");
                    }
                    else if (mState == LOADED)
                    {
                        Logger
                            .warn("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
                        // A repeat load on a loaded ad re-sends onAdReady so the caller can still
                        // proceed to show().
                        notifyOnAdReady();
                    }
                    else if (mState == FINISHED)
                    {
                        Logger
                            .warn("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                        notifyOnAdError(AdError.INVALID_REQUEST);
                    }
                }
                else
                {
                    Logger.warn("InterstitialAd.loadAd() failed. Invalid sdk state");
                    mState = FINISHED;
                    notifyOnAdError(AdError.INTERNAL_ERROR);
                }
            }
        });

    }

    private void loadInterstitialAdView()
    {
        mInterstitialAdView = new InterstitialAdView(mContext);
        mInterstitialAdView.setAdListener(new InterstitialAdViewListener()
        {
            @Override
            public void onAdLoaded(InterstitialAdView view)
            {
                // LOADED is reached only after the view has loaded the content, not when the ad
                // response arrives.
                mState = LOADED;
                notifyOnAdReady();
            }

            @Override
            public void onAdError(InterstitialAdView view, AdError error)
            {
                // Only a failed load returns to UNLOADED; a loaded or shown ad keeps its state.
                if (mState == LOADING)
                {
                    mState = UNLOADED;
                }
                notifyOnAdError(error);
            }
        });
        mInterstitialAdView.loadAd(mAd);
    }

    protected void onActivityAttached(Activity activity)
    {
        // Requires a prior successful load, since mInterstitialAdView is null until then. Changing
        // the base affects mContext too, as it is the same wrapper.
        MutableContextWrapper wrapper = (MutableContextWrapper) getInterstitialAdView().getContext();
        wrapper.setBaseContext(activity);
    }

    protected InterstitialAdView getInterstitialAdView()
    {
        return mInterstitialAdView;
    }

    /**
     * Open the Interstitial Ad.
     */
    public void show()
    {
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mState == LOADED)
                {
                    try
                    {
                        AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
                        // Marked FINISHED after starting the activity, so each instance shows at
                        // most once. If the activity is missing, the state stays LOADED and show()
                        // may be retried.
                        mState = FINISHED;
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Logger
                            .error("InterstitialAd show error: Missing "
                                + AdActivity.class.getName());
                        notifyOnAdError(AdError.INVALID_REQUEST);
                    }
                }
                else if (mState == FINISHED)
                {
                    Logger
                        .warn("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    notifyOnAdError(AdError.INVALID_REQUEST);
                }
                else
                {
                    Logger
                        .warn("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
                    notifyOnAdError(AdError.INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * Sets the Interstitial Ad Listener.
     *
     * @param listener the listener object to handle ad.
     */
    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        mListener = listener;
    }

    /**
     * Sets the request timeout, to get an interstitial ad.
     *
     * @param timeoutInSeconds timeout in seconds to perform an ad request.
     */
    public void setRequestTimeout(int timeoutInSeconds)
    {
        // Clamps to a 5 second minimum, e.g. 3 becomes 5 and 10 stays 10.
        mRequestTimeout = timeoutInSeconds < 5 ? 5 : timeoutInSeconds;
    }

    /**
     * Checks if the interstitial ad is loaded.
     *
     * @return whether the current interstitial ad is loaded or not
     */
    public boolean isLoaded()
    {
        // Returns false again once show() has succeeded, since the state becomes FINISHED.
        return mState == LOADED;
    }

    /**
     * Null until the ad response has arrived.
     */
    protected Advertisement getAd()
    {
        return mAd;
    }

    /**
     * Gets the screen orientation the interstitial ad.
     *
     * @return the screen orientation the interstitial ad. The screen orientation can be -1, which
     * means that the device rotation will be used to select the main orientation of the interstitial ad.
     */
    public int getScreenOrientation()
    {
        return mScreenOrientation;
    }

    /**
     * Sets the screen orientation that the interstitial ad will appear.
     * It is set by default to -1
     * which means that the device rotation will be used to select the main orientation of the interstitial ad.
     *
     * @param screenOrientation the screen orientation the interstitial ad.
     */
    public void setScreenOrientation(int screenOrientation)
    {
        mScreenOrientation = screenOrientation;
    }

    /**
     * Notifies the ad opened.
     */
    protected void notifyOnAdOpened()
    {
        // All notify methods drop the event silently when no listener is set.
        if (mListener != null)
        {
            mListener.onAdOpened(this);
        }
    }

    /**
     * Notifies the ad ready.
     */
    protected void notifyOnAdReady()
    {
        Logger.info("The InterstitialAd is ready to be shown");
        if (mListener != null)
        {
            mListener.onAdReady(this);
        }
    }

    /**
     * Notifies the ad failed.
     *
     * @param adError the ad error
     */
    protected void notifyOnAdError(AdError adError)
    {
        Logger.warn("InterstitialAd error: " + adError + "");
        if (mListener != null)
        {
            mListener.onAdError(this, adError);
        }
    }

    /**
     * Notifies the ad left application.
     */
    protected void notifyOnAdLeftApplication()
    {
        Logger.info("InterstitialAd has left application");
        if (mListener != null)
        {
            mListener.onAdLeftApplication(this);
        }
    }

    /**
     * Notifies the ad closed.
     */
    protected void notifyOnAdClosed()
    {
        Logger.info("InterstitialAd is closed");
        if (mListener != null)
        {
            mListener.onAdClosed(this);
        }
    }

}
