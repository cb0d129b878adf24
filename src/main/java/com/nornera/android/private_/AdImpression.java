/*
 * Tracks one ad's on-screen time and whether its impression has been logged. A poller calls
 * accumulate() while the ad is viewable and pause() when it is not. start() logs the impression
 * once, and stop() reports the accumulated duration to AnalyticsLogger, but only after the
 * impression was logged. After release() drops the ad and logger, start() and stop() do nothing.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.log.AnalyticsLogger;
import com.nornera.android.models.Advertisement;

public class AdImpression
{

    private @Nullable
    Advertisement ad;
    private @Nullable
    AdImpressionLogger impressionLogger;
    private long accumulatedTime;
    /**
     * Uptime of the last accumulate() call. A value of 0 means no interval is open, so the first
     * accumulate() after construction or pause() only sets the mark.
     */
    private long viewStartTime;
    private int visiblePercent;
    private int minDuration;
    private boolean impressed;

    public AdImpression(@NonNull Advertisement ad, int minDuration, int visiblePercent)
    {
        this.ad = ad;
        this.minDuration = minDuration;
        this.visiblePercent = visiblePercent;
        accumulatedTime = 0;
        viewStartTime = 0;
        impressed = false;
        impressionLogger = new AdImpressionLogger(ad);
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public int getVisiblePercent()
    {
        return visiblePercent;
    }

    public int getMinDuration()
    {
        return minDuration;
    }

    public void start(@NonNull Context context)
    {
        // The flag limits logging to a single impression. Once the impression is released, the
        // logger is null and the flag stays false.
        if (!impressed && impressionLogger != null)
        {
            impressionLogger.logImpression(context);
            impressed = true;
        }
    }

    public void stop(@Nullable Context context)
    {
        if (impressed && ad != null && context != null)
        {
            AnalyticsLogger.getInstance(context).addImpressionDuration(ad.getSentTime(), accumulatedTime);
        }
    }

    public long getAccumulatedTime()
    {
        return accumulatedTime;
    }

    /**
     * Example: a call at uptime 5000 with no open interval only marks 5000, and a second call at
     * 5200 adds 200 ms.
     */
    public void accumulate()
    {
        long now = SystemClock.uptimeMillis();
        if (viewStartTime > 0)
        {
            accumulatedTime += (now - viewStartTime);
        }

        viewStartTime = now;
    }

    /**
     * Pauses the current {@link AdImpression}
     * If it has reached its "impressed" state, it will keep accumulating time.
     * If it has not reached its "impressed" state, it will reset the accumulated time
     * and process a full pause, meaning that when resuming it will not keep accumulating previous time.
     */
    public void pause()
    {
        if (viewStartTime > 0)
        {
            long now = SystemClock.uptimeMillis();
            accumulatedTime += (now - viewStartTime);
        }

        viewStartTime = 0;

        // Before the impression is logged, visible time must be continuous, because each pause
        // zeroes it and counting starts over.
        if (!impressed)
        {
            accumulatedTime = 0;
        }
    }

    public boolean isImpressed()
    {
        return impressed;
    }

    public void release()
    {
        ad = null;
        impressionLogger = null;
    }
}
