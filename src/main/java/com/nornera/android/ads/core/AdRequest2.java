/*
 * An abstract background task that fetches one advertisement and delivers it to subclass callbacks
 * on the UI thread. execute initializes the SDK modules, fails early when the ADS module cannot
 * start or the request has no AdType, opens an analytics record, attaches location and extras to
 * the request, and calls AdRequestService.fetchAd. On success the JSON is mapped to an optional
 * config of type V and an ad of type T, which are posted together with the config delivered first.
 * On error a restored config may be delivered before the failure. Failures go through
 * notifyFailure, callbacks are skipped once the task is cancelled, and exceptions thrown by
 * subclass callbacks are swallowed.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.log.AnalyticsLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.Advertisement;
import com.nornera.android.private_.AdMapper;
import com.nornera.android.private_.AdRequestExtras;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.BackgroundTask;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.LocationRetriever;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public abstract class AdRequest2<T extends Advertisement, V>
        extends BackgroundTask
{
    protected static final String TAG = LogHelper.getTag(AdRequest2.class.getSimpleName());

    /**
     * The application context is kept so that a long-running request does not hold on to an
     * Activity.
     */
    private Context context;
    private AdRequestParams request;
    private long requestId;
    private AnalyticsLogger logger;
    /**
     * A SystemClock.elapsedRealtime base, unaffected by wall-clock changes, used for every
     * duration written to the analytics record.
     */
    private long requestStartTime;

    public AdRequest2(Context context, AdRequestParams request)
    {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    /**
     * This method is called when the {@link T} is successfully
     * loaded. This call will always happen on the UI Thread.
     *
     * @param interstitial The Ad being loaded
     */
    public abstract void onAdLoaded(T interstitial);

    /**
     * This method is triggered when there's something wrong with the current provided ad.
     *
     * @param adError the error, containing a more specific error code and error message
     */
    @SuppressWarnings("unused")
    public abstract void onAdFailed(AdError adError);

    /**
     * This method is called when the extra config is loaded, this will
     * be triggered before {@link #onAdLoaded(T)}
     *
     * @param config The Config being loaded
     */
    public void onExtraLoaded(V config)
    {
    }

    @Override
    public void execute()
    {
        try
        {
            // Must run before canStart, which checks the module state that this call sets up.
            SdkInitializer.initModules(getContext(), SdkState.Module.SDK);

            if(!SdkState.Module.ADS.canStart())
            {
                Logger2.error("AdRequest has failed. Invalid application state. " +
                        "Check your log for more details");

                // The logger is still null at this point, so reportError only notifies the
                // subclass and writes no analytics record.
                reportError(AdError.INTERNAL_ERROR, "Invalid application state");
                return;
            }

            // Durations are measured from here; for example, a start of 10000 and a response at
            // 10350 logs 350 ms.
            requestStartTime = SystemClock.elapsedRealtime();
            logger = AnalyticsLogger.getInstance(context);
            // Every later analytics call writes to this record id.
            requestId = logger.createRecord();

            final AdType type = getRequest().getAdType();
            if (type == null)
            {
                Logger2.error("AdRequest has failed. Missing AdType");
                reportError(AdError.INVALID_REQUEST, "Missing AdType");
                return;
            }

            logger.setAdType(requestId, type.getValue());
            logger.setRequestAgent(requestId, request.getRequestAgent());
            logger.setConnectionInfo(requestId);

            LocationRetriever.requestLocation(context);
            request.setExtras(AdRequestExtras.collect(context));

            // A task cancelled before this point sends no request and calls no callback at all,
            // not even onAdFailed.
            if (!isCancelled())
            {
                LoadCallback<JSONObject> fetchAdLoadCallback = new LoadCallback<JSONObject>()
                {
                    @Override
                    public void onSuccess(JSONObject object)
                    {
                        try
                        {
                            // Records how long the JSON took to arrive before any mapping, so
                            // mapping errors still leave a response time.
                            logger.addJsonEvent(requestId,SystemClock.elapsedRealtime()-requestStartTime);
                            if(object.has("id"))
                            {
                                String cpId = object.getString("id");
                                logger.setCpId(requestId,cpId);
                            }
                            if(object.has("cr_id"))
                            {
                                String crId = object.getString("cr_id");
                                logger.setCrId(requestId,crId);
                            }

                            // May return null, which is checked below. The unchecked cast to V is
                            // not verified at this point.
                            final V extra = (V) AdMapper.loadConfig(context, object, request);
                            final Advertisement ad = AdMapper.parseAd(object, request.getAdType());
                            // The received time uses the wall clock, unlike the durations logged
                            // to analytics.
                            ad.setReceivedTime(System.currentTimeMillis());
                            ad.setSentTime(requestId);
                            // The config and the ad share one Runnable, so onExtraLoaded always
                            // runs before onAdLoaded for the same response.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (extra != null)
                                    {
                                        notifyExtraLoaded(extra);
                                    }

                                    notifyLoaded((T) ad);
                                }
                            });
                        }
                        catch (Throwable e)
                        {
                            // Parsing or mapping errors, including a missing field, become a
                            // failure callback.
                            logAndFail(e);
                        }
                    }

                    @Override
                    public void onError(NorneRaException error)
                    {
                        try
                        {
                            // On network or server errors a previously stored config may be
                            // restored, so the subclass can still apply it.
                            final V extra = (V) AdMapper
                                    .restoreConfig(context, error, request);

                            if (extra != null)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        notifyExtraLoaded(extra);
                                    }
                                });
                            }

                            // Called after the config Runnable is posted, so the restored config
                            // is queued before the failure notice.
                            handleError(error);
                        }
                        catch (Throwable e)
                        {
                            logAndFail(e);
                        }
                    }
                };

                AdRequestService.fetchAd(getContext(), getRequest(), fetchAdLoadCallback);
            }
        }
        catch (Throwable t)
        {
            logAndFail(t);
        }
    }

    /**
     * Used for the early checks that have no Throwable and need an explicit message.
     */
    private void reportError(AdError adError, String message)
    {
        if(logger != null)
        {
            logger.addJsonErrorMessage(requestId,adError,message,
                    SystemClock.elapsedRealtime()-requestStartTime);
        }
        notifyFailure(adError);
    }

    private void handleError(Throwable e)
    {
        // The AdError is derived from the exception, so callers see a specific error code rather
        // than a generic one.
        final AdError error = AdError.fromThrowable(e);
        AdError.logError(e);

        if(logger != null)
        {
            logger.addJsonError(requestId,error,e,
                    SystemClock.elapsedRealtime()-requestStartTime);
        }
        notifyFailure(error);
    }

    private void logAndFail(Throwable t)
    {
        if(logger != null)
        {
            // Passes a null AdError, unlike handleError, which logs the derived error.
            logger.addJsonError(requestId,null,t,
                    SystemClock.elapsedRealtime()-requestStartTime);
        }
        final AdError error = AdError.fromThrowable(t);
        AdError.logError(t);

        // Only internal or non-SDK throwables are logged as exceptions; other
        // NorneRaExceptions go only through AdError.logError.
        if (t instanceof NorneRaUnhandledException || !(t instanceof NorneRaException))
        {
            Logger.logException(TAG, t, SdkState.Module.ADS, true);
        }

        notifyFailure(error);
    }

    protected void notifyFailure(@NonNull final AdError error)
    {
        // Cancellation is checked when the Runnable runs, so a cancel between posting and running
        // suppresses onAdFailed.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (!isCancelled())
                    {
                        onAdFailed(error);
                    }
                }
                catch (Throwable t)
                {
                }
            }
        });
    }

    private void notifyLoaded(@NonNull T advertisement)
    {
        try
        {
            if (!isCancelled())
            {
                onAdLoaded(advertisement);
            }
        }
        catch (Throwable t)
        {
        }
    }

    private void notifyExtraLoaded(@NonNull V config)
    {
        try
        {
            if (!isCancelled())
            {
                // V must be a CachedAdModel; with any other type the cast throws, is swallowed
                // below, and onExtraLoaded is skipped.
                logLastUpdated(getContext(), (CachedAdModel) config, getRequest().getAdUnitId());
                onExtraLoaded(config);
            }
        }
        catch (Throwable t)
        {
        }
    }

    private static void logLastUpdated(Context context, CachedAdModel cachedAdModel, String adUnit)
    {
        // No "last updated" line is logged in the development environment or when the request has
        // no ad unit id.
        if (SdkState.isDevelopmentEnvironment(context))
        {
            return;
        }

        if (adUnit == null)
        {
            return;
        }

        Date date = new Date(cachedAdModel.getTimestamp());
        // Formats the timestamp as year-month-day, then hours-minutes-seconds and a zone name, in
        // the device's default time zone; Locale.US keeps the digits and zone text fixed across
        // device languages.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        Logger2.info(
                "The Ad Unit " + adUnit
                        + " was last updated on: " + sdf.format(date));
    }


    protected AdRequestParams getRequest()
    {
        return request;
    }

    protected Context getContext()
    {
        return context;
    }
}
