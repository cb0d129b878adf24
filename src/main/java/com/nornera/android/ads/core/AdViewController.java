package com.nornera.android.ads.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.models.Advertisement;

import java.lang.ref.WeakReference;

/**
 * Base for controllers that render an ad into an AdContentView. The view is held weakly so the
 * controller does not keep it alive.
 */
public abstract class AdViewController<T extends Advertisement>
{

    protected AdViewController(AdContentView view)
    {
        viewRef = new WeakReference<AdContentView>(view);
    }

    public void load(T adItem, @NonNull Listener listener)
    {
        AdContentView view = viewRef.get();
        // A null ad or a collected view makes load a no-op. The previous ad and listener are kept,
        // and onLoad is not called.
        if (adItem == null || view == null)
        {
            return;
        }

        this.ad = adItem;
        this.listener = listener;

        bindAdContent(view, ad);
    }

    /**
     * @return Context obtained from the AdContentView
     */
    @Nullable
    protected Context getContext()
    {
        View view = viewRef.get();
        return view != null ? view.getContext() : null;
    }

    /**
     * @return The view managed by this controller
     */
    @Nullable
    protected AdContentView getAdView()
    {
        return viewRef.get();
    }

    /**
     * @return The current ad
     */
    public T getAdModel()
    {
        return ad;
    }

    /**
     * Sets the ad the controller shows and its clicks refer to.
     */
    protected void setAdModel(T adModel)
    {
        this.ad = adModel;
    }

    /**
     * The listener given with the last load, or null before one.
     */
    @Nullable
    protected Listener getListener()
    {
        return listener;
    }

    /**
     * Send a click to be handled by the controller listener.
     *
     * @param ad The ad of where the click ocurred
     * @param target The url and deeplink to handle the click
     * @return True if the click was handled. False if the click was ignored.
     */
    protected boolean handleClick(Advertisement ad, AdClickTarget target)
    {
        if (listener == null) {
            return false;
        }

        // A click counts as handled when the listener intercepts it, or when the listener accepts
        // the ad and AdActivity starts. Otherwise it returns false without calling onClickHandled.
        if (!listener.shouldInterceptClick() && (!listener.shouldHandleClick(ad) || !AdActivity.startActivityToManageAdClick(getContext(), ad, target))) {
            return false;
        }

        if (listener != null) {
            listener.onClickHandled();
        }

        return true;
    }

    protected boolean isClickHandled(Advertisement ad)
    {
        return listener != null && listener.shouldHandleClick(ad);
    }

    /**
     * Notify the listener that an ad was shown.
     *
     * @param ad The shown Ad.
     */
    protected void notifyAdShown(Advertisement ad)
    {
        if (listener != null)
        {
            listener.onAdShown(ad);
        }
    }

    /**
     * Notify the listener that an error occured.
     *
     * @param error The error that occured.
     */
    protected void notifyError(AdError error)
    {
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    /**
     * Notifies the listener that an ad was closed.
     */
    protected void notifyClosed()
    {
        if (listener != null)
        {
            listener.onAdClosed();
        }
    }

    /**
     * Notifies the listener that a view is to be shown to the user.
     *
     * @param view The view to be shown
     */
    protected void notifyViewShown(EnhancedView view)  {
        if (listener != null) {
            listener.onViewShown(view);
        }
    }

    /**
     * Notifies the listener that a view is to be hidden from the user.
     *
     * @param view The view to be hidden
     */
    protected void notifyViewHidden(EnhancedView view)  {
        if (listener != null) {
            listener.onViewHidden(view);
        }
    }

    /**
     * Hooks forwarded by AdContentView. By default they do nothing, and back presses are left
     * unhandled.
     */
    public void resume() {}
    public void pause(boolean isFinishing) {}
    public void destroy() {}
    public boolean onBackPressed() { return false; }
    public void onVisibilityChanged(boolean isVisible) {}
    public void onAttachedStateChanged(boolean isAttached) {}
    public void onOrientationChanged(int requestedOrientation) {}
    public void setActivity(Activity activity) {}

    /**
     * The user closed the view; by default the listener hears of it.
     */
    public void onClose() { notifyClosed(); }

    /**
     * Loads the ad into the view; implementations report the
     * outcome through notifyError or notifyAdShown.
     *
     * @param view The view to populate with the ad
     * @param adItem The ad item to configure the view
     */
    protected abstract void bindAdContent(@NonNull AdContentView view, @NonNull T adItem);

    /**
     * A click is handled once the ad's impression counted (isImpressed) and reported as
     * onAdLeftApplication, a shown ad as onAdLoaded; clicks are not intercepted and the other
     * callbacks are no-ops unless overridden.
     */
    public static abstract class Listener
    {
        public boolean shouldHandleClick(Advertisement ad) { return isImpressed(ad); }
        public boolean shouldInterceptClick() { return false; }
        public void onClickHandled() { onAdLeftApplication(); }
        public void onAdShown(Advertisement ad) { onAdLoaded(ad); }
        public void onAdClosed() {}
        public void onViewShown(EnhancedView view) {}
        public void onViewHidden(EnhancedView view) {}
        public void onAdFailed(AdError error) {}
        public void onAdLoaded(Advertisement ad) {}
        public boolean isImpressed(Advertisement ad) { return false; }
        public void onAdLeftApplication() {}
        public void onAdExpanded(EnhancedView view) {}
        public void onAdResized(EnhancedView view) {}
        public void onAdCollapsed() {}
    }

    private T ad;
    private Listener listener;
    private WeakReference<AdContentView> viewRef;
}
