/*
 * Hosts an ad inside a closeable layout and hands its lifecycle to a single AdViewController
 * chosen by the kind of ad loaded. init reads the requested ad type and close-button settings from
 * XML attributes. When no type or a native type is requested, it creates a NativeAdController up
 * front. loadFrom then picks the controller: display ads with m() true get an MraidController,
 * other display ads a DisplayAdController, and native items a NativeAdController. The current
 * controller is reused when it is already of that kind and destroyed otherwise. Window,
 * visibility, orientation, activity, back-press, pause, resume and destroy events go to the
 * controller when one exists.
 */
package com.nornera.android.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.nornera.android.R;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.nativeads.NativeAdController;
import com.nornera.android.ads.mraid.MraidController;
import com.nornera.android.ads.views.CloseableLayout;
import com.nornera.android.log.ExceptionLogger;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.Ad;
import com.nornera.android.models.AdItem;
import com.nornera.android.models.DisplayAdvertisement;
import com.nornera.android.private_.DisplayAdController;
import com.nornera.android.private_.SdkStatus;

public class AdContentView extends CloseableLayout
{

    private static final String TAG = LogTags.a(AdContentView.class);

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

    @SuppressLint("NewApi") public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public final AdType getType()
    {
        return mRequestedType;
    }

    /**
     * Only records the type; the controller choice in init already ran in the constructor, so a
     * later call does not replace mAdViewController.
     */
    public final void setType(AdType type)
    {
        mRequestedType = type;
    }

    /**
     * Any Throwable while loading, including a failed cast of the ad to its expected class, is
     * logged and reported to the listener as INTERNAL_ERROR instead of propagating.
     */
    protected void loadFrom(Ad advertisement, @NonNull AdViewController.Listener listener)
    {
        try
        {
            loadFromAdvertisement(advertisement, listener);
        }
        catch (Throwable e)
        {
            ExceptionLogger.a(TAG, e, SdkStatus.Scope.ADS, true);
            listener.onAdFailed(AdError.INTERNAL_ERROR);
        }
    }

    /**
     * The view is hidden with GONE even when there is no controller to notify.
     */
    @Override protected final void onClose()
    {
        setVisibility(View.GONE);
        if (mAdViewController != null)
        {
            mAdViewController.notifyClosed();
        }
    }

    public boolean onBackPressed()
    {
        // False means the back press was not consumed, which is also the answer when no controller
        // exists.
        return mAdViewController != null && mAdViewController.onBackPressed();
    }

    public void resume() {
        if (mAdViewController != null) {
            mAdViewController.onResume();
        }
    }

    public void pause(boolean isFinishing) {
        if (mAdViewController != null) {
            mAdViewController.onPause(isFinishing);
        }
    }

    public void destroy() {
        if (mAdViewController != null) {
            mAdViewController.onDestroy();
        }
    }

    private void init(Context context, @Nullable AttributeSet attrs)
    {
        if (attrs != null)
        {
            // Attributes come from the ilmBaseAdView styleable; the array is recycled after the
            // reads below.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ilmBaseAdView);

            int type = array.getInt(R.styleable.ilmBaseAdView_ilmAdType, -1);
            // -1 is the default for an absent attribute and leaves mRequestedType unchanged, which
            // is null during construction.
            if (type != -1)
            {
                mRequestedType = AdType.getByAttr(type);
            }

            // The current values serve as defaults, so leaving an attribute out keeps what
            // CloseableLayout already has.
            setCloseEnabled(array.getBoolean(R.styleable.ilmBaseAdView_ilmCloseEnabled, isCloseEnabled()));
            setCloseButtonGravity(array.getInt(R.styleable.ilmBaseAdView_ilmCloseButtonGravity, getCloseButtonGravity()));

            array.recycle();
        }

        // A null type counts as native, so a view without a type attribute starts with a
        // NativeAdController; display types start with none and get one on the first display load.
        if (mRequestedType == null || mRequestedType.isNative())
        {
            mAdViewController = new NativeAdController(this, attrs);
        }
    }

    private void loadFromAdvertisement(Ad advertisement, @NonNull AdViewController.Listener listener)
    {
        // Ads whose type is neither display nor native are ignored: the controller stays as it is
        // and the listener hears nothing.
        AdType advType = advertisement.a();
        if (advType.isDisplay())
        {
            DisplayAdvertisement displayAd = (DisplayAdvertisement) advertisement;
            loadFromDisplayAd(displayAd, listener);
        }
        else if (advType.isNative())
        {
            AdItem adItem = (AdItem) advertisement;
            loadFromNativeAd(adItem, listener);
        }
    }

    private void loadFromDisplayAd(DisplayAdvertisement displayAd, @NonNull AdViewController.Listener listener)
    {
        // m() selects the MRAID path; both branches follow the same reuse-or-replace rule.
        if (displayAd.m()) {

            MraidController controller = null;
            if (mAdViewController == null) {
                controller = new MraidController(this);
            }
            else if (mAdViewController instanceof MraidController) {
                controller = (MraidController) mAdViewController;
            }
            else {
                // The outgoing controller gets onDestroy before the field is overwritten, since
                // nothing here refers to it afterward.
                mAdViewController.onDestroy();
                controller = new MraidController(this);
            }

            controller.load(displayAd, listener);
            // The field is assigned after load, so during load getAdViewController still returns
            // the replaced controller.
            mAdViewController = controller;

        }
        else {

            DisplayAdController controller = null;
            if (mAdViewController == null) {
                controller = new DisplayAdController(this);
            }
            else if (mAdViewController instanceof DisplayAdController) {
                controller = (DisplayAdController) mAdViewController;
            }
            else {
                mAdViewController.onDestroy();
                controller = new DisplayAdController(this);
            }

            controller.load(displayAd, listener);
            mAdViewController = controller;

        }
    }

    private void loadFromNativeAd(AdItem nativeAd, @NonNull AdViewController.Listener listener)
    {
        NativeAdController controller = null;
        if (mAdViewController == null)
        {
            // Created with null attrs: the attributes read in init are not passed to a controller
            // made at load time.
            controller = new NativeAdController(this, null);
        }
        else if (mAdViewController instanceof NativeAdController)
        {
            controller = (NativeAdController) mAdViewController;
        }
        else
        {
            mAdViewController.onDestroy();
            controller = new NativeAdController(this, null);
        }

        controller.load(nativeAd, listener);
        mAdViewController = controller;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (mAdViewController != null) {
            // True on attach and false on detach below; the flag is the only difference between
            // the two callbacks.
            mAdViewController.onWindowAttached(true);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (mAdViewController != null) {
            mAdViewController.onWindowAttached(false);
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        if (mAdViewController != null) {
            mAdViewController.onVisibleChanged(isVisible);
        }
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        if (mAdViewController != null) {
            mAdViewController.onOrientationChanged(orientation);
        }
    }

    public void setActivity(Activity activity) {

        if (mAdViewController != null) {
            mAdViewController.onActivitySet(activity);
        }

    }

    protected void setChildClickEnabled(boolean enabled)
    {
        // Only a NativeAdController supports this; with any other controller, or none, the call
        // has no effect.
        if (mAdViewController != null && mAdViewController instanceof NativeAdController)
        {
            ((NativeAdController) mAdViewController).d(enabled);
        }
    }

    protected final AdViewController getAdViewController() {
        return mAdViewController;
    }

    protected final void setAdViewController(AdViewController controller) {
        mAdViewController = controller;
    }

    /**
     * Replaced by loadFrom when the ad kind changes, or by setAdViewController; every forwarder
     * checks it for null.
     */
    private AdViewController mAdViewController;
    /**
     * Set from XML in init or through setType; loadFrom routes by the ad's own type, not by this
     * field.
     */
    private AdType mRequestedType;
}
