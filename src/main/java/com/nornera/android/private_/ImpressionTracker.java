/*
 * Decides when ads shown in views count as impressions. track registers an ad and view, and a view
 * not yet attached waits in pendingViews until its attach callback fires. Once attached, the view
 * enters visibleViews, and pre-draw and window-focus listeners are placed on its root. Each draw
 * schedules a poll 200 ms later on the main thread. The poll asks ViewabilityChecker whether each
 * view is visible enough, accumulating time and logging the impression once the minimum duration
 * is reached. Losing window focus, untrack and clearAll pause the impressions and report their
 * durations.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.Advertisement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ImpressionTracker
{

    private static final String TAG = LogHelper.getTag(ImpressionTracker.class);
    @NonNull
    private final ViewabilityChecker viewabilityChecker;
    /**
     * Views are weak keys so the tracker does not keep them alive. startTracking keeps each
     * impression under at most one view.
     */
    @VisibleForTesting
    protected WeakHashMap<View, AdImpression> visibleViews;
    @VisibleForTesting
    protected WeakHashMap<View, AdImpression> pendingViews;
    /**
     * Holds a strong reference to one impression per ad, looked up through the ad's equals and
     * hashCode, and shared by every view showing that ad.
     */
    @VisibleForTesting
    protected HashMap<Advertisement, AdImpression> trackedAds;

    @VisibleForTesting
    protected ViewTreeObserver.OnPreDrawListener preDrawListener;
    @VisibleForTesting
    protected ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    @NonNull
    @VisibleForTesting
    protected WeakReference<View> rootView;
    @NonNull
    private final Handler mainHandler;
    @NonNull
    private final VisibilityPoller pollTask;
    /**
     * Guards against posting the poll twice; run() clears it before checking views.
     */
    private boolean pollScheduled;

    public ImpressionTracker()
    {
        this(new ViewabilityChecker());
    }

    public ImpressionTracker(@NonNull ViewabilityChecker viewChecker)
    {
        this.viewabilityChecker = viewChecker;

        this.trackedAds = new HashMap<>();
        this.visibleViews = new WeakHashMap<>();
        this.pendingViews = new WeakHashMap<>();

        this.rootView = new WeakReference<>(null);

        this.pollTask = new VisibilityPoller();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pollScheduled = false;

        preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Returning true lets the frame draw. Each frame posts a poll only when none is
                // pending.
                schedulePoll();
                return true;
            }
        };

        // Window-focus listeners exist from API 18 on; on older devices this field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener()
            {
                @Override
                public void onWindowFocusChanged(boolean hasWindowFocus)
                {
                    try
                    {
                        if (!hasWindowFocus)
                        {
                            // Pausing the ad impressions when the window loses focus
                            Context context = getRootContext();

                            // pause() runs before stop() so the open interval is added before
                            // reporting. Ads not yet impressed lose their time in pause() and
                            // report nothing.
                            for (AdImpression impression : trackedAds.values())
                            {
                                impression.pause();
                                impression.stop(context);
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        Logger.logException(TAG, t, SdkState.Module.ADS, true);
                    }
                }
            };
        }
    }


    public void track(@NonNull Advertisement ad, @NonNull View view)
    {
        // Defaults for the minimum duration and visible percent
        trackWithThresholds(ad, view, 1000, 50);
    }

    public void trackWithThresholds(@NonNull Advertisement ad, @NonNull final View view, int minDuration, int visiblePercent)
    {
        // The same view already showing the same ad is a no-op. A view reused for a different ad
        // falls through and is re-tracked.
        if(visibleViews.containsKey(view) && visibleViews.get(view).getAd().equals(ad))
        {
            return;
        }

        // An ad already tracked keeps its existing impression, so the thresholds passed here are
        // ignored for it.
        AdImpression impression = trackedAds.get(ad);
        if(impression == null)
        {
            impression = new AdImpression(ad, minDuration, visiblePercent);
            trackedAds.put(ad, impression);
        }

        if (ViewUtils.isAttachedToWindow(view))
        {
            startTracking(view, impression);
        }
        else
        {
            // The listener removes itself on the first attach. Detach is ignored.
            pendingViews.put(view, impression);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {
                    try
                    {
                        v.removeOnAttachStateChangeListener(this);
                        // remove() yields null if the ad was untracked while waiting, so such a
                        // view never starts tracking.
                        AdImpression impression = pendingViews.remove(v);
                        if (impression != null)
                        {
                            startTracking(v, impression);
                        }
                    }
                    catch (Throwable t)
                    {
                        Logger.logException(TAG, t, SdkState.Module.ADS, true);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                }
            });
        }
    }

    private void startTracking(@NonNull View view, @NonNull AdImpression impression)
    {
        View rootView = view.getRootView();
        // The weak reference starts empty, so the first tracked view always installs listeners on
        // its root.
        if (!rootView.equals(this.rootView.get()))
        {
            detachListeners(this.rootView.get(), preDrawListener, windowFocusListener);
            this.rootView = new WeakReference<>(rootView);
            // When the new root's observer is not alive, the impression is logged at once without
            // waiting for the duration threshold.
            if (!attachListeners(rootView, preDrawListener, windowFocusListener))
            {
                impression.start(view.getContext());
            }
        }

        // Drops the earlier view for this impression, so the most recently tracked view is the one
        // polled.
        if (visibleViews.containsValue(impression))
        {
            visibleViews.values().remove(impression);
        }

        visibleViews.put(view, impression);
        schedulePoll();
    }

    public void untrack(@NonNull Advertisement ad)
    {
        AdImpression ref = trackedAds.get(ad);
        if (ref != null)
        {
            // The context comes from the current root and may be null, in which case no duration
            // is reported.
            releaseAd(getRootContext(), ref);
        }
    }

    private void releaseAd(@Nullable Context context, @NonNull AdImpression impression)
    {
        impression.pause();
        impression.stop(context);

        if (visibleViews.containsValue(impression))
        {
            visibleViews.values().remove(impression);
        }

        if (pendingViews.containsValue(impression))
        {
            pendingViews.values().remove(impression);
        }

        // Removes the ad before release() clears the impression's reference to it.
        trackedAds.remove(impression.getAd());
        impression.release();

    }

    public boolean isImpressed(Advertisement ad)
    {
        AdImpression impression = trackedAds.get(ad);
        return impression != null && impression.isImpressed();
    }

    public void clearAll()
    {
        // Removing the OnPreDrawListener, which calls schedulePoll()
        detachListeners(this.rootView.get(), preDrawListener, windowFocusListener);

        // After this, tracking on the same instance attaches no listeners, so polls come only from
        // startTracking and rescheduling.
        preDrawListener = null;
        windowFocusListener = null;

        Context context = getRootContext();

        // Iterates over a copy because releaseAd removes entries from trackedAds during the loop.
        ArrayList<AdImpression> impressions = new ArrayList<>(trackedAds.values());
        for (AdImpression impression : impressions)
        {
            releaseAd(context, impression);
        }

        trackedAds.clear();
        visibleViews.clear();
        pendingViews.clear();
    }

    @Nullable
    private Context getRootContext()
    {
        View v = rootView.get();
        return v != null ? v.getContext() : null;
    }

    private void schedulePoll()
    {
        // There is no poll when nothing is visible, and at most one post is pending at a time.
        if (!pollScheduled && !visibleViews.isEmpty())
        {
            pollScheduled = true;
            mainHandler.postDelayed(pollTask, 200);
        }
    }

    @VisibleForTesting
    class VisibilityPoller implements Runnable
    {

        @Override
        public void run()
        {
            try
            {
                pollScheduled = false;
                boolean rescheduleNeeded = false;

                // Keys in a WeakHashMap entry can be cleared during iteration, which is why
                // checkVisibility accepts a null view.
                for (Map.Entry<View, AdImpression> entry : visibleViews.entrySet())
                {
                    if (checkVisibility(entry.getKey(), entry.getValue()))
                    {
                        rescheduleNeeded = true;
                    }
                }

                // Polling repeats only while some viewable ad is still below its duration.
                // Impressed ads keep accumulating only when draws schedule polls.
                if (rescheduleNeeded)
                {
                    schedulePoll();
                }
            }
            catch (Throwable t)
            {
                Logger.logException(TAG, t, SdkState.Module.ADS, true);
            }
        }

        /**
         * Returns true only for a viewable ad that is not yet impressed and has not reached its
         * minimum duration.
         */
        private boolean checkVisibility(@Nullable View view, @Nullable AdImpression impression)
        {
            if (view == null || impression == null)
            {
                return false;
            }

            boolean reschedule = false;

            // Example with 1000 ms and 50%: the first viewable poll only marks the time. Polls
            // every 200 ms then add 200 each, and after five more the total reaches 1000 and the
            // impression starts.
            if (viewabilityChecker.isViewable(view, impression.getVisiblePercent()))
            {
                impression.accumulate();

                if (!impression.isImpressed())
                {
                    if (viewabilityChecker.hasReachedThreshold(impression.getAccumulatedTime(), impression.getMinDuration()))
                    {
                        impression.start(view.getContext());
                    }
                    else
                    {
                        reschedule = true;
                    }
                }
            }
            else
            {
                // Not viewable enough closes the interval. Before the impression, this also zeroes
                // the accumulated time.
                impression.pause();
            }

            return reschedule;
        }
    }

    /**
     * Returns false for a null view or a dead observer. Otherwise it returns true, even when both
     * listeners are null and nothing is added.
     */
    private static boolean attachListeners(
            @Nullable View view,
            @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener,
            @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener)
    {
        if (view == null)
        {
            return false;
        }

        ViewTreeObserver observer = view.getViewTreeObserver();

        if (!observer.isAlive())
        {
            return false;
        }

        if (preDrawListener != null)
        {
            observer.addOnPreDrawListener(preDrawListener);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && windowFocusChangeListener != null)
        {
            observer.addOnWindowFocusChangeListener(windowFocusChangeListener);
        }

        return true;
    }

    /**
     * Needs a non-null pre-draw listener, so after clearAll nulls it this method does nothing.
     */
    private static boolean detachListeners(
            @Nullable View view,
            @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener,
            @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener)
    {
        if (view == null || preDrawListener == null)
        {
            return false;
        }

        final ViewTreeObserver observer = view.getViewTreeObserver();

        if (!observer.isAlive())
        {
            return false;
        }

        observer.removeOnPreDrawListener(preDrawListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            observer.removeOnWindowFocusChangeListener(windowFocusChangeListener);
        }

        return true;
    }

}
