package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.nornera.android.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdRequest2;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.Advertisement;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.AdValidator;
import com.nornera.android.private_.DeviceUtils;
import com.nornera.android.private_.ImpressionTracker;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.ScheduledTask;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.profile.UserProfile;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A view that shows banner ads.
 *
 * <p>Ads are loaded with {@link AdView#loadAd()} or {@link AdView#loadAd(AdRequest)}. Events such as
 * the ad being ready, errors and the user leaving the application are reported to the
 * {@link AdViewListener} set with {@link AdView#setAdListener(AdViewListener)}.</p>
 *
 * <p>Once loaded, the view refreshes its ad periodically while it is shown and attached to the
 * window. The refresh is paused when the view goes invisible, is detached, the screen is turned off
 * or the view is paused, and resumed when it becomes visible again, the user unlocks the device or
 * the view is resumed.</p>
 */

public final class AdView extends AdContentView {

   public static final String TAG = LogHelper.getTag(AdView.class);

   private BroadcastReceiver mScreenStateReceiver;
   private ImpressionTracker mViewabilityTracker;
   private boolean mLoadOnAttach;
   private RefreshScheduler mAdRefresher;
   private AdViewListener mAdViewListener;
   private AdRequest mAdRequest;
   private long mRefreshInterval;
   private int mLoadState;
   private @Nullable String mAdUnitId;
   private long mRequestStartedTimestamp;
   private long mRequestCompletedTimestamp;
   private Advertisement mCurrentAd;
   private Advertisement mAdToLoadAfterCollapsing;

   /**
    * Load states. isLoaded() treats DEFAULT, RESIZED and EXPANDED as loaded. DESTROYED is final:
    * loadAd() is rejected from then on.
    */
   private static final int UNLOADED = 0;
   private static final int LOADING = 1;
   private static final int DEFAULT = 2;
   private static final int RESIZED = 3;
   private static final int EXPANDED = 4;
   private static final int ON_AD_ERROR = 5;
   private static final int DESTROYED = 6;

   protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;
   private static final int REFRESH_DISABLED = 0;
   /**
    * 30 seconds, in milliseconds.
    */
   private static final int REFRESH_INTERVAL_DEFAULT = 30 * 1000;

   private AdViewController.Listener mAdViewControllerInterface = new AdViewController.Listener() {

      @Override
      public final void onAdLoaded(Advertisement advertisement) {
         // loadAd() compares against this timestamp to decide whether a new request is due or the
         // refresh should just be rescheduled.
         mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
         mLoadState = DEFAULT;

         // Stops tracking the previous ad before the new one takes its place.
         if(mCurrentAd != null) {
            mViewabilityTracker.untrack(mCurrentAd);
         }

         mViewabilityTracker.track(advertisement, AdView.this);
         mCurrentAd = advertisement;

         DevLogger.info("AdView is ready");
         // Restarts with the full interval counted from this load.
         mAdRefresher.restartRefresh();

         if (mAdViewListener != null)
            mAdViewListener.onAdViewReady(AdView.this);
      }

      @Override
      public boolean isImpressed(Advertisement advertisement) {
         return mViewabilityTracker.isImpressed(advertisement);
      }

      @Override
      public void onAdLeftApplication() {
         if (mAdViewListener != null)
            mAdViewListener.onAdLeftApplication(AdView.this);
      }

      @Override
      public void onAdFailed(AdError adError) {
         mLoadState = ON_AD_ERROR;
         notifyAdError(adError);
         // Failures also schedule a refresh; isRefreshable() accepts ON_AD_ERROR, so the view
         // retries after the interval.
         mAdRefresher.restartRefresh();
      }

      @Override
      public void onAdExpanded(EnhancedView view) {
         // Refresh stays paused while expanded, and impressions are tracked on the expanded view.
         mLoadState = EXPANDED;
         mAdRefresher.pauseRefresh();
         mViewabilityTracker.track(mCurrentAd, view);
      }

      @Override
      public void onAdResized(EnhancedView view) {
         mLoadState = RESIZED;
         mAdRefresher.pauseRefresh();
         mViewabilityTracker.track(mCurrentAd, view);
      }

      @Override
      public void onAdCollapsed() {

         // Collapse is ignored in any other state. Tracking moves back to this view before a
         // deferred ad is shown or refresh resumes.
         if (mLoadState == EXPANDED || mLoadState == RESIZED) {
            mLoadState = DEFAULT;

            mViewabilityTracker.track(mCurrentAd, AdView.this);
            // Loads the ad that arrived while expanded or resized, otherwise resumes the refresh.
            if (mAdToLoadAfterCollapsing != null) {
               loadFrom(mAdToLoadAfterCollapsing, mAdViewControllerInterface);
               // Cleared after use so the deferred ad is shown only once.
               mAdToLoadAfterCollapsing = null;
            } else {
               mAdRefresher.resumeRefresh();
            }
         }
      }
   };

   public AdView(Context context) {
      super(context);
      init(context, null);
   }

   public AdView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
   }

   public AdView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs);
   }

   @SuppressLint("NewApi")
   public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      init(context, attrs);
   }

   private void init(Context context, AttributeSet attrs) {
      // In the layout editor nothing is initialized, so fields such as the scheduler stay null.
      if (isInEditMode())
         return;

      mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
      // Must be set before the RefreshScheduler is built, because the scheduler copies the
      // interval in its constructor.
      mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
      mViewabilityTracker = new ImpressionTracker();
      mAdRefresher = new RefreshScheduler(this);
      mLoadState = UNLOADED;

      if (attrs != null) {
         TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ilmAdView);

         setLoadOnAttach(ta.getBoolean(R.styleable.ilmAdView_ilmLoadOnAttach,
            LOAD_ON_ATTACH_DEFAULT_VALUE));

         // Without the XML attribute the id is null, and requests then carry no view-level ad unit
         // id.
         setAdUnitId(ta.getString(R.styleable.ilmAdView_ilmAdUnitId));

         ta.recycle();
      }
   }

   private void registerScreenStateBroadcastReceiver() {

      // Only needed for screen and user state refresh validation.
      if (!PermissionUtils.isSdkVersionSupported()) return;

      try {
         // Registers at most once, and only while refresh is enabled and the view is attached.
         // Both onAttachedToWindow() and setRefreshInterval() call this.
         if ((mScreenStateReceiver == null) &&
            isRefreshEnabled() &&
            this.isAttachedToWindow()) {
            mScreenStateReceiver = new BroadcastReceiver() {
               @Override
               public void onReceive(Context context, Intent intent) {
                  // Broadcasts are ignored while the view is not shown. Unlock resumes the refresh
                  // and screen-off pauses it.
                  if (AdView.this.isShown() && intent != null) {
                     String action = intent.getAction();
                     if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        mAdRefresher.resumeRefresh();
                     } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        mAdRefresher.pauseRefresh();
                     }
                  }
               }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            getContext().registerReceiver(mScreenStateReceiver, filter);
         }
      } catch (Throwable exception) {
         // Any failure is logged and not rethrown into the view lifecycle callback.
         Logger.logException(TAG, exception, SdkState.Module.ADS);
      }
   }

   private void unregisterScreenStateBroadcastReceiver() {

      if (mScreenStateReceiver != null) {
         try {
            getContext().unregisterReceiver(mScreenStateReceiver);
            // The field is cleared only after a successful unregister.
            mScreenStateReceiver = null;
         } catch (Exception exception) {
            // Ignoring, previously cached receiver may no longer be registered.
         }
      }
   }

   @Override
   protected final void onVisibleChanged(boolean visible) {
      super.onVisibleChanged(visible);

      if (!isInEditMode() && PermissionUtils.isSdkVersionSupported()) {

         if (visible) {
            mAdRefresher.resumeRefresh();
         } else {
            mAdRefresher.pauseRefresh();
         }
      }
   }

   @Override
   protected final void onAttachedToWindow() {
      super.onAttachedToWindow();

      if (isInEditMode())
         return;

      if (PermissionUtils.isSdkVersionSupported()) {
         registerScreenStateBroadcastReceiver();
      }

      // Only the first attach triggers a load; re-attaching a loaded or failed view does not
      // reload.
      if (mLoadState == UNLOADED) {

         if (mLoadOnAttach) {

            // Loads shortly after the view is attached instead of inside this callback.
            postDelayed(new Runnable() {
               @Override
               public void run() {
                  loadAd();
               }
            }, 50);
         }
      }
   }

   @Override
   protected final void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      // Only needed for screen and user state refresh validation.
      if (!PermissionUtils.isSdkVersionSupported()) return;

      unregisterScreenStateBroadcastReceiver();
      mAdRefresher.pauseRefresh();
   }

   /**
    * Starts loading an ad for this {@code AdView} with a default {@link AdRequest} carrying the
    * saved user profile. To configure the request, use {@link AdView#loadAd(AdRequest)} instead.
    */
   public final void loadAd() {
      // When the module cannot start, the request stays null and mustRequestNewAd() reports
      // INTERNAL_ERROR.
      AdRequest request = null;
      if (SdkState.Module.ADS.canStart()) {
         request = new AdRequest();
         request.setUserProfile(UserProfile.getSavedProfile(getContext()));
      }
      loadAd(request);
   }

   /**
    * Starts loading an ad for this {@code AdView} using the given AdRequest.
    *
    * @param adRequest the request to be sent
    */
   public final void loadAd(AdRequest adRequest) {
      // Stamped even when the load is rejected below.
      mRequestStartedTimestamp = SystemClock.elapsedRealtime();
      DevLogger.info("Loading AdView" + (adRequest != null ? ". " + adRequest : ""));

      if (!mustRequestNewAd()) {
         return;
      }

      mAdRefresher.pauseRefresh();
      mAdRequest = adRequest;

      // An ad unit id already on the request takes precedence. Otherwise the view's id is written
      // into the caller's request.
      if ((mAdRequest != null) && (mAdRequest.getAdUnitId() == null)) {
         adRequest.setAdUnitId(mAdUnitId);
      }

      boolean isOutdated = TimeUtils.isIntervalElapsed(mRequestCompletedTimestamp, mRefreshInterval);

      // For example, with a 30000 ms interval and the last request finished 10000 ms ago, no
      // request is made and the refresh is scheduled in 20000 ms.
      if (isOutdated) {
         requestAd(new AdRequestParams(getType(), mAdRequest));
      } else {
         // When loadAd() is called before the refresh interval is elapsed, the refresh is
         // scheduled for the remaining time of the interval.
         long elapsedTime = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;

         mAdRefresher.startRefresh(mRefreshInterval - elapsedTime);
      }
   }

   private void requestAd(AdRequestParams target) {
      mLoadState = LOADING;

      InterstitialController.executeRequest(new AdRequest2<Advertisement, AdViewConfig>(getContext(), target) {
         @Override
         public void onExtraLoaded(AdViewConfig extra) {
            // The refresh rate from the loaded config replaces the interval and may register the
            // screen receiver.
            setRefreshInterval(extra.getRefreshRate());
         }

         @Override
         public void onAdLoaded(Advertisement advertisement) {

            // An ad that arrives while expanded or resized is held and shown by onAdCollapsed().
            if (mLoadState == RESIZED || mLoadState == EXPANDED) {
               mAdToLoadAfterCollapsing = advertisement;
            } else {
               loadFrom(advertisement, mAdViewControllerInterface);
            }
         }

         @Override
         public void onAdFailed(AdError adError) {
            // Failures also stamp completion, so a loadAd() within the interval reschedules
            // instead of requesting.
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
            mLoadState = ON_AD_ERROR;
            notifyAdError(adError);
            mAdRefresher.restartRefresh();
         }
      });
   }

   /**
    * Checks run in this order. Rejections for DESTROYED and LOADING do not restart the refresh;
    * the others do.
    */
   private boolean mustRequestNewAd() {

      if (!PermissionUtils.isSdkVersionSupported()) {
         mLoadState = ON_AD_ERROR;
         DevLogger.error("AdView.loadAd() failed. Invalid SDK version.");
         notifyAdError(AdError.INVALID_SDK_VERSION);
         mAdRefresher.restartRefresh();

         return false;
      }

      if (!SdkState.Module.ADS.canStart()) {
         mLoadState = ON_AD_ERROR;
         DevLogger.error("AdView.loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it");
         notifyAdError(AdError.INTERNAL_ERROR);
         mAdRefresher.restartRefresh();

         return false;
      }

      if (mLoadState == DESTROYED) {
         DevLogger.error("AdView.loadAd() failed. AdView already destroyed");
         notifyAdError(AdError.INVALID_REQUEST);

         return false;
      }

      // A concurrent load is dropped without notifying the listener.
      if (mLoadState == LOADING) {
         DevLogger.error("Last AdView.loadAd() was ignored. AdView is already loading.");
         return false;
      }

      try {
         AdValidator.validateAdView(this);
      } catch (AdvertisementException exception) {
         mLoadState = ON_AD_ERROR;
         DevLogger.error("AdView.loadAd() failed. Invalid request with error: " +
            exception.getFormattedMessage());
         notifyAdError(AdError.INVALID_REQUEST);
         mAdRefresher.restartRefresh();

         return false;
      }

      return true;
   }

   private void notifyAdError(AdError adError) {
      DevLogger.error("AdView error: (" + adError + ")");

      if (mAdViewListener != null) {
         mAdViewListener.onAdError(this, adError);
      }
   }

   @Override
   public void resume() {

      // On an unsupported SDK version, resume(), pause() and destroy() do nothing, and the
      // superclass is not called either.
      if (!PermissionUtils.isSdkVersionSupported()) {
         return;
      }

      PermissionUtils.logLifecycleEvent("AdView onResume method");
      super.resume();
      mAdRefresher.resumeRefresh();
   }

   @Override
   public void pause(boolean isFinishing) {

      if (!PermissionUtils.isSdkVersionSupported()) {
         return;
      }

      PermissionUtils.logLifecycleEvent("AdView onPause method");
      mAdRefresher.pauseRefresh();
      super.pause(isFinishing);
   }

   @Override
   public void destroy() {

      if (!PermissionUtils.isSdkVersionSupported()) {
         return;
      }

      PermissionUtils.logLifecycleEvent("AdView onDestroy method");

      // Set first so any later loadAd() fails with INVALID_REQUEST. An interval of 0 disables
      // refresh, so setRefreshInterval() registers no receiver.
      mLoadState = DESTROYED;
      mAdRefresher.pauseRefresh();
      mAdToLoadAfterCollapsing = null;
      mViewabilityTracker.clearAll();
      setRefreshInterval(REFRESH_DISABLED);
      unregisterScreenStateBroadcastReceiver();

      setVisibility(View.GONE);
      super.destroy();
   }

   /**
    * Sets the {@link AdViewListener} to this ad view.
    *
    * @param listener the {@link AdViewListener}
    */
   public final void setAdListener(AdViewListener listener) {
      this.mAdViewListener = listener;
   }

   /**
    * Checks if there is a loaded ad for this {@link AdView} instance.
    *
    * @return {@code true} when there is a loaded ad, or {@code false} otherwise.
    */
   public final boolean isLoaded() {
      return mLoadState == DEFAULT ||
         mLoadState == EXPANDED ||
         mLoadState == RESIZED;
   }

   /**
    * Checks if the {@link AdView} is loading an ad, between the methods
    * {@link AdView#loadAd} and the execution of the AdViewListener.
    *
    * @return {@code true} when the {@link AdView} is loading an ad, or {@code false} otherwise.
    */
   public final boolean isLoading() {
      return mLoadState == LOADING;
   }

   /**
    * Sets the periodic interval to perform asynchronous ad requests.
    *
    * @param interval the refresh interval. Set to {@code 0} for disabling refresh.
    */
   private void setRefreshInterval(long interval) {
      // The scheduler keeps its own copy; the new value reaches it through restartRefresh().
      mRefreshInterval = interval;
      registerScreenStateBroadcastReceiver();
   }

   /**
    * Specifies if {@link AdView} should call
    * {@link com.nornera.android.ads.AdView#loadAd()} when attached to window. Default is false.
    *
    * @param loadOnAttach {@code true} to load the ad on window attach, {@code false} otherwise.
    */
   public void setLoadOnAttach(boolean loadOnAttach) {
      this.mLoadOnAttach = loadOnAttach;
   }

   /**
    * Checks if {@link AdView} should call
    * {@link com.nornera.android.ads.AdView#loadAd()} when attached to window.
    *
    * @return {@code true} if the view should load the ad on window attach, {@code false} otherwise.
    */
   public boolean isLoadOnAttach() {
      return this.mLoadOnAttach;
   }

   /**
    * Sets the ad unit id to be sent during ad requests for this {@link AdView}. A given
    * {@link AdRequest} instance, passed to {@link AdView#loadAd(AdRequest)}, that has an ad unit
    * id, will take precedence over this value.
    *
    * @param id the ad unit id to be sent along this {@link AdView} requests.
    */
   public void setAdUnitId(String id) {
      this.mAdUnitId = id;
   }

   /**
    * Checks if the auto refresh feature is enabled.
    *
    * @return {@code true} when refresh has been enabled, or {@code false} otherwise.
    */
   public boolean isRefreshEnabled() {
      return mRefreshInterval != REFRESH_DISABLED;
   }

   /**
    * Gets the auto refresh interval of this {@link AdView}.
    *
    * @return {@link AdView} desired refresh rate. {@code 0} when it is disabled.
    */
   public long getRefreshInterval() {
      return mRefreshInterval;
   }

   /**
    * Holds the view weakly so a scheduled task does not keep it alive. At most one task is pending
    * at a time.
    */
   protected static class RefreshScheduler {

      private WeakReference<AdView> viewRef;
      /**
       * True while a task is scheduled. compareAndSet keeps scheduling and cancelling from
       * overlapping.
       */
      private AtomicBoolean refreshing = new AtomicBoolean(false);
      private long refreshInterval;
      private ScheduledTask refreshTask;
      /**
       * Time the current task was scheduled, used to work out how much of the interval remains on
       * pause.
       */
      private long pausedAt;

      public RefreshScheduler(AdView view) {
         this.refreshInterval = view.getRefreshInterval();
         this.viewRef = new WeakReference<>(view);
      }

      /**
       * Scheduling needs the view shown, attached, refresh enabled, network available, and either
       * loaded or failed.
       */
      private static boolean isRefreshable(@Nullable AdView view) {
         // A view must be shown and loaded, or have failed, to be refreshed
         return view != null && view.isShown() && view.isRefreshEnabled() && view.isAttachedToWindow() &&
            DeviceUtils.isNetworkAvailable(view.getContext()) &&
            (view.isLoaded() || view.mLoadState == ON_AD_ERROR);
      }

      /**
       * Checked when the task runs. A failed view is refreshed even when hidden or detached.
       */
      private static boolean isVisibleForRefresh(@Nullable AdView view) {
         // A view must be shown and attached for a refresh to be performed, unless it has failed
         return view != null && DeviceUtils.isNetworkAvailable(view.getContext()) &&
            (view.isShown() && view.isAttachedToWindow() || view.mLoadState == ON_AD_ERROR);
      }

      public boolean restartRefresh() {

         AdView view = viewRef.get();

         // Returns false when the view has been collected.
         return view != null && startRefresh(view.getRefreshInterval());
      }

      public boolean startRefresh(long interval) {
         boolean refreshed = scheduleRefreshTask(interval);

         if (refreshed) {
            // The interval is saved only when scheduling succeeded.
            refreshInterval = interval;
            DevLogger.info("AdView refresh was started. Will refresh in " + interval + "ms.");
         }

         return refreshed;
      }

      public boolean resumeRefresh() {
         boolean refreshed = scheduleRefreshTask(refreshInterval);

         if (refreshed) {
            DevLogger.info("AdView refresh was resumed. Will refresh in " + refreshInterval + "ms.");
         }

         return refreshed;
      }

      public boolean pauseRefresh() {
         boolean paused = cancelRefreshTask();

         if (paused) {
            // For example, with a 30000 ms interval paused 12000 ms after scheduling, the next
            // resume waits 18000 ms. The result is clamped at 0.
            long elapsedTime = SystemClock.elapsedRealtime() - pausedAt;

            // The elapsed time before the task is paused must be discounted from the refresh interval.
            refreshInterval = Math.max(0, refreshInterval - elapsedTime);

            DevLogger.info("AdView refresh was paused " + refreshInterval + "ms before refreshing.");
         }

         return paused;
      }

      private boolean scheduleRefreshTask(long delay) {
         if (isRefreshable(viewRef.get()) && refreshing.compareAndSet(false, true)) {
            refreshTask = new ScheduledTask() {
               @Override
               public void run() {
                  // Cleared before loadAd() so that the load can schedule a new task.
                  refreshing.set(false);

                  AdView view = viewRef.get();

                  if (isVisibleForRefresh(view)) {
                     // Reuses the last request, including an ad unit id filled in from the view.
                     view.loadAd(view.mAdRequest);
                  } else {
                     DevLogger.info("AdView refresh was canceled. AdView is not visible.");
                  }

                  if (refreshTask == this) {
                     refreshTask = null;
                  }
               }
            };

            ThreadUtils.schedule(refreshTask, delay, TimeUnit.MILLISECONDS);
            // Stamped after scheduling; pauseRefresh() measures elapsed time from here.
            pausedAt = SystemClock.elapsedRealtime();

            return true;
         }

         return false;
      }

      private boolean cancelRefreshTask() {
         // Returns false when nothing was scheduled, so pauseRefresh() leaves the remaining
         // interval unchanged.
         if (refreshing.compareAndSet(true, false)) {
            if (refreshTask != null) {
               refreshTask.cancel();
               refreshTask = null;
            }

            return true;
         }

         return false;
      }
   }
}
