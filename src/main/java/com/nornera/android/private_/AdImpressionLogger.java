package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.log.AnalyticsLogger;
import com.nornera.android.models.Advertisement;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers the impression of one ad: calls its view URLs (viurl and viurls) once, however often
 * it is asked, and records the impression, or why it failed, in the ad's analytics record.
 */
public class AdImpressionLogger
{
    private final Advertisement ad;
    private final AtomicBoolean logged = new AtomicBoolean();

    public AdImpressionLogger(Advertisement ad)
    {
        this.ad = ad;
    }

    public void logImpression(Context context)
    {
        if (!logged.compareAndSet(false, true))
        {
            return;
        }
        final AnalyticsLogger analytics = AnalyticsLogger.getInstance(context);
        Set<String> urls = new LinkedHashSet<>();
        if (ad.getViewUrl() != null)
        {
            urls.add(ad.getViewUrl());
        }
        if (ad.getViewUrls() != null)
        {
            urls.addAll(ad.getViewUrls());
        }
        AdRequestService.registerUrls(context, urls, new LoadCallback<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                analytics.addImpression(ad.getSentTime());
            }

            @Override
            public void onFailure(NorneRaException exception)
            {
                analytics.addImpressionError(ad.getSentTime(), exception);
            }
        });
    }

    public void log(Context context)
    {
        logImpression(context);
    }
}
