/*
 * A closeable layout that hosts one AdViewController at a time and forwards lifecycle, attach,
 * visibility, orientation, back-press and close events to it. init reads the requested ad type and
 * close-button settings from XML attributes, and creates a NativeAdView up front when no type is
 * requested or the type is native. loadFrom picks a loader from the advertisement's own AdType.
 * Each loader reuses the current controller when it already has the needed class, and otherwise
 * destroys it and creates a new one before loading the ad and keeping the controller. Any
 * throwable during loading is logged and reported to the listener as INTERNAL_ERROR, and each
 * forwarding method skips the controller call while none exists.
 */
package com.nornera.android.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.nornera.android.R;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.mraid.MraidController;
import com.nornera.android.ads.nativeads.NativeAdView;
import com.nornera.android.ads.views.CloseableLayout;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.MarkupAdvertisement;
import com.nornera.android.models.NativeAd;
import com.nornera.android.private_.DisplayAdController;
import com.nornera.android.private_.SdkState;

/**
 * This class is responsible for control the Ads view.
 */
public class AdContentView extends CloseableLayout
{
    private static final String TAG = LogHelper.getTag(AdContentView.class);

    /**
     * Set only from the XML attribute or setType. It affects which controller init creates, but
     * loading chooses by the advertisement's type, not by this field.
     */
    private AdType mRequestedType;
    /**
     * Null after construction when a non-native type was requested, until the first loadFrom
     * installs a controller.
     */
    private AdViewController mAdViewController;

    public AdContentView(Context context)
    {
        super(context);
        init(context, null);
    }

    public AdContentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public AdContentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs)
    {
        if (attrs != null)
        {
            // The TypedArray is recycled at the end of this block, once every attribute has been
            // read.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ilmBaseAdView);

            // -1 marks the attribute as absent, which leaves mRequestedType null.
            final int adType = attributes.getInt(R.styleable.ilmBaseAdView_ilmAdType, -1);
            if (adType != -1)
            {
                mRequestedType = AdType.getByAttr(adType);
            }

            // The current value serves as the default, so an omitted attribute keeps the
            // CloseableLayout setting.
            setCloseEnabled(
                    attributes.getBoolean(R.styleable.ilmBaseAdView_ilmCloseEnabled, isCloseEnabled()));

            setCloseButtonGravity(attributes
                    .getInt(R.styleable.ilmBaseAdView_ilmCloseButtonGravity, getCloseButtonGravity()));

            attributes.recycle();
        }

        // For example, a layout without ilmAdType leaves the type null and gets a NativeAdView
        // built with the XML attrs, while a display type gets no controller until loadFrom.
        if (mRequestedType == null || mRequestedType.isNative())
        {
            mAdViewController = new NativeAdView(this, attrs);
        }
    }

    protected void loadFrom(Advertisement advertisement, @NonNull AdViewController.Listener listener)
    {
        try
        {
            loadFromAdvertisement(advertisement, listener);
        }
        catch (Throwable e)
        {
            // Loading failures never escape to the caller; the listener hears INTERNAL_ERROR
            // instead.
            Logger.logException(TAG, e, SdkState.Module.ADS, true);
            listener.onAdFailed(AdError.INTERNAL_ERROR);
        }
    }

    private void loadFromAdvertisement(Advertisement advertisement, @NonNull AdViewController.Listener listener)
    {
        AdType type = advertisement.getAdType();

        // Types that are neither display nor native fall through both branches, and the listener
        // is not called.
        if (type.isDisplay())
        {
            // The cast assumes display ads are MarkupAdvertisement; a ClassCastException here is
            // caught by loadFrom and reported as INTERNAL_ERROR.
            loadFromDisplayAd((MarkupAdvertisement) advertisement, listener);
        }
        else if (type.isNative())
        {
            loadFromNativeAd((NativeAd) advertisement, listener);
        }
    }

    /**
     * Loads a display ad into a {@link MraidController} or a {@link DisplayAdController},
     * reusing the current controller when it has the same type
     */
    private void loadFromDisplayAd(MarkupAdvertisement displayAd, @NonNull AdViewController.Listener listener)
    {
        // Ads with valid markup go to an MraidController, and the rest go to a
        // DisplayAdController.
        if (displayAd.hasValidMarkup())
        {
            MraidController mraidController = null;

            if (mAdViewController == null)
            {
                mraidController = new MraidController(this);
            }
            else if (mAdViewController instanceof MraidController)
            {
                mraidController = (MraidController) mAdViewController;
            }
            else
            {
                // The old controller of another class is destroyed before it is replaced, for
                // example a NativeAdView when an MRAID ad arrives.
                mAdViewController.destroy();
                mraidController = new MraidController(this);
            }

            mraidController.load(displayAd, listener);
            // Stored after load so that later lifecycle and close calls reach this controller.
            mAdViewController = mraidController;
        }
        else
        {
            DisplayAdController interstitialController = null;

            if (mAdViewController == null)
            {
                interstitialController = new DisplayAdController(this);
            }
            else if (mAdViewController instanceof DisplayAdController)
            {
                interstitialController = (DisplayAdController) mAdViewController;
            }
            else
            {
                // Same reuse rule as the MRAID branch: a controller of another class is destroyed
                // first.
                mAdViewController.destroy();
                interstitialController = new DisplayAdController(this);
            }

            interstitialController.load(displayAd, listener);
            mAdViewController = interstitialController;
        }
    }

    /**
     * Loads a new {@link NativeAdView}
     */
    private void loadFromNativeAd(NativeAd nativeAd, @NonNull AdViewController.Listener listener)
    {
        NativeAdView controller;

        if (mAdViewController == null)
        {
            // Created with null attrs, unlike init, which passes the XML attributes to its
            // NativeAdView.
            controller = new NativeAdView(this, null);
        }
        else if (mAdViewController instanceof NativeAdView)
        {
            controller = (NativeAdView) mAdViewController;
        }
        else
        {
            // A display controller is destroyed before the native view takes its place.
            mAdViewController.destroy();
            controller = new NativeAdView(this, null);
        }

        controller.load(nativeAd, listener);
        mAdViewController = controller;
    }

    public final AdType getType()
    {
        return mRequestedType;
    }

    public final void setType(AdType adType)
    {
        mRequestedType = adType;
    }

    @Override
    protected final void onClose()
    {
        // The view is hidden even when no controller exists.
        setVisibility(GONE);

        if(mAdViewController != null)
        {
            mAdViewController.onClose();
        }
    }

    public boolean onBackPressed()
    {
        // Returns false when there is no controller, so the caller handles the back press itself.
        return mAdViewController != null && mAdViewController.onBackPressed();
    }

    public void resume()
    {
        if (mAdViewController != null)
        {
            mAdViewController.resume();
        }
    }

    public void pause(boolean isFinishing)
    {
        if (mAdViewController != null)
        {
            mAdViewController.pause(isFinishing);
        }
    }

    public void destroy()
    {
        if (mAdViewController != null)
        {
            mAdViewController.destroy();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (mAdViewController != null)
        {
            mAdViewController.onAttachedStateChanged(true);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (mAdViewController != null)
        {
            mAdViewController.onAttachedStateChanged(false);
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible)
    {
        super.onVisibleChanged(isVisible);

        if (mAdViewController != null)
        {
            mAdViewController.onVisibilityChanged(isVisible);
        }
    }

    @Override
    protected void onOrientationChanged(int orientation)
    {
        super.onOrientationChanged(orientation);

        if (mAdViewController != null)
        {
            mAdViewController.onOrientationChanged(orientation);
        }
    }

    public void setActivity(Activity activity)
    {
        if (mAdViewController != null)
        {
            mAdViewController.setActivity(activity);
        }
    }

    /**
     * Only NativeAdView supports toggling child clicks; display controllers ignore this call.
     */
    protected void setChildClickEnabled(boolean childClickEnabled)
    {
        if (mAdViewController != null
                && mAdViewController instanceof NativeAdView)
        {
            ((NativeAdView) mAdViewController).setClickEnabled(childClickEnabled);
        }
    }

    protected final AdViewController getAdViewController()
    {
        return mAdViewController;
    }

    /**
     * Replaces the controller without destroying the previous one, so the caller is responsible
     * for tearing it down.
     */
    protected final void setAdViewController(AdViewController adViewController)
    {
        mAdViewController = adViewController;
    }
}
