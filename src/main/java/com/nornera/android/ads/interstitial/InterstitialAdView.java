package com.nornera.android.ads.interstitial;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.R;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.models.Advertisement;
import com.nornera.android.private_.ImpressionTracker;

/**
 * The {@link InterstitialAdView} allows loading an ad. It is usually used inside a {@link InterstitialAd} but can also be directly instantiated.
 * Allows tracking Impression and other events using {@link InterstitialAdViewListener}.
 */
public class InterstitialAdView
    extends AdContentView
{

    @VisibleForTesting
    protected ImpressionTracker viewabilityTracker;
    private InterstitialAdViewListener adListener;

    /**
     * Constructor
     *
     * @param context Context to be used
     */
    public InterstitialAdView(Context context)
    {
        super(context);
        // A translucent backdrop is used because the interstitial covers the host app.
        setBackgroundResource(R.color.ilm_black_translucent);
        setCloseEnabled(true);
        // Created per view; destroy() clears it.
        viewabilityTracker = new ImpressionTracker();
    }

    /**
     * Loads an {@link Advertisement} into this view.
     *
     * @param ad the ad to be loaded
     */
    public void loadAd(Advertisement ad)
    {
        // adListener is read when each event fires, so a listener set after loadAd still receives
        // later events.
        loadFrom(ad, new AdViewController.Listener()
        {

            @Override
            public void onAdLoaded(Advertisement ad)
            {
                // Tracking starts before the listener is told the ad loaded, so viewability is
                // measured from the moment content is ready.
                viewabilityTracker.track(ad, InterstitialAdView.this);

                if (adListener != null)
                {
                    adListener.onAdLoaded(InterstitialAdView.this);
                }
            }

            @Override
            public boolean isImpressed(Advertisement ad)
            {
                // An impression is reported only once the tracker considers the ad impressed.
                return viewabilityTracker.isImpressed(ad);
            }

            @Override
            public void onAdLeftApplication()
            {
                if (adListener != null)
                {
                    adListener.onAdOpened(InterstitialAdView.this);
                }
            }

            @Override
            public void onAdClosed()
            {
                if (adListener != null)
                {
                    adListener.onAdClosed(InterstitialAdView.this);
                }
            }

            @Override
            public void onAdFailed(AdError error)
            {
                if (adListener != null)
                {
                    adListener.onAdError(InterstitialAdView.this, error);
                }
            }
        });
    }

    /**
     * Sets an {@link InterstitialAdViewListener} to be notified when this view is loaded.
     *
     * @param adListener the listener to be set
     */
    public void setAdListener(InterstitialAdViewListener adListener)
    {
        this.adListener = adListener;
    }

    @Override
    public void destroy()
    {
        // The tracker is cleared before the parent tears the view down.
        this.viewabilityTracker.clearAll();
        super.destroy();
    }

    @VisibleForTesting
    protected InterstitialAdViewListener getInterstitialAdViewListener()
    {
        return this.adListener;
    }

    @VisibleForTesting
    protected ImpressionTracker getViewabilityTracker()
    {
        return this.viewabilityTracker;
    }

    @VisibleForTesting
    protected void setViewabilityTracker(ImpressionTracker viewabilityTracker)
    {
        // Replaces the tracker without clearing the old one, so ads it was tracking are not
        // cleared by destroy().
        this.viewabilityTracker = viewabilityTracker;
    }
}
