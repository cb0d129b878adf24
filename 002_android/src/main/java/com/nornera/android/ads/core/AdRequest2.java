/*
 * Runs one ad request as a BaseTask. execute checks SDK state, starts timing and tracking through
 * an AdTracker, and fills the request config with application info. Unless e() already returns
 * true, it then sends the config through AdRequestHelper.a. On success the JSON callback records
 * timing and ids, logs any config timestamp, and parses both the content data and the Ad. It posts
 * a runnable through a(...) that hands these to onContentLoaded and onSuccess; on failure it posts
 * any data carried by the exception and then reports the error. Every failure path ends in
 * dispatchError, which posts onError the same way, and each dispatch is skipped when e() returns
 * true.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.log.AdLogger;
import com.nornera.android.log.AdTracker;
import com.nornera.android.log.ExceptionLogger;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.Ad;
import com.nornera.android.private_.AdRequestConfig;
import com.nornera.android.private_.AdResponseParser;
import com.nornera.android.private_.AppStateGuard;
import com.nornera.android.private_.ApplicationInfoProvider;
import com.nornera.android.private_.BaseTask;
import com.nornera.android.private_.PreferenceInitializer;
import com.nornera.android.private_.ResultCallback;
import com.nornera.android.private_.SdkStatus;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.android.resources.exception.ServerException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRequest2<T extends Ad, V> extends BaseTask
{

    protected static final String LOG_TAG = LogTags.a(AdRequest2.class.getSimpleName());

    public AdRequest2(Context context, AdRequestConfig requestConfig)
    {
        // Only the application context is kept, not the Context passed in.
        this.context = context.getApplicationContext();
        this.requestConfig = requestConfig;
    }

    @Override public void execute()
    {
        try
        {
            // AppStateGuard.a runs for the SDK scope before the ADS scope check; anything thrown
            // in this block goes to handleException.
            AppStateGuard.a(getContext(), SdkStatus.Scope.SDK);

            // This exit happens before tracker is created, so reportFailure skips tracking and
            // only dispatches INTERNAL_ERROR.
            if (!SdkStatus.Scope.ADS.a())
            {
                AdLogger.c("AdRequest has failed. Invalid application state. Check your log for more details");
                reportFailure(AdError.INTERNAL_ERROR, "Invalid application state");
                return;
            }

            // Reporting starts.
            startTime = SystemClock.elapsedRealtime();
            // From here on tracker is non-null, so later failures are recorded against requestId
            // with the time elapsed since startTime.
            tracker = AdTracker.a(context);
            requestId = tracker.a();
            AdType adType = getRequestConfig().b();

            // A missing type is reported as INVALID_REQUEST, and it is tracked because tracker
            // already exists.
            if (adType == null)
            {
                AdLogger.c("AdRequest has failed. Missing AdType");
                reportFailure(AdError.INVALID_REQUEST, "Missing AdType");
                return;
            }
            tracker.a(requestId, adType.getValue());
            tracker.b(requestId, requestConfig.c());

            tracker.a(requestId);

            PreferenceInitializer.c(context);

            // The config object is changed in place, so the same AdRequestConfig carries the
            // application info from now on.
            requestConfig.a(ApplicationInfoProvider.a(context));

            // When e() is already true nothing is sent, no callback runs and no error is
            // dispatched.
            if (!e())
            {
                ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>()
                {

                    @Override
                    public void a(final JSONObject adResponse)
                    {
                        try
                        {
                            // Latency is recorded before parsing, so it measures the time until
                            // the response arrived even if parsing later fails.
                            tracker.a(requestId, SystemClock.elapsedRealtime() - startTime);

                            // id and cr_id are optional; each is tracked only when present.
                            if (adResponse.has("id"))
                            {
                                String adId = adResponse.getString("id");
                                tracker.c(requestId, adId);
                            }
                            if (adResponse.has("cr_id"))
                            {
                                String crId = adResponse.getString("cr_id");
                                tracker.d(requestId, crId);
                            }

                            // Config timestamp logging is skipped when SdkStatus.b(context) is
                            // true.
                            if (!SdkStatus.b(context))
                            {
                                applyConfig(adResponse, requestConfig.e());
                            }

                            // Content data and the Ad are parsed separately from the same
                            // response; a parse exception goes to handleException and neither is
                            // dispatched.
                            final Object data = AdResponseParser.a(adResponse, requestConfig);

                            final Ad result = AdResponseParser.a(adResponse, requestConfig.b());
                            // The ad carries the receive time in wall-clock milliseconds and this
                            // request's id.
                            result.b(System.currentTimeMillis());
                            result.a(requestId);

                            // Dispatch the parsed data and the ad
                            AdRequest2.this.a(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Both run in one runnable with data first, so onContentLoaded
                                    // always precedes onSuccess for a response.
                                    dispatchData((V) data);
                                    dispatchAd((T) result);
                                }
                            });
                        }
                        catch (Throwable e)
                        {
                            // handleException tracks, logs and dispatches the error, so a response
                            // that fails to parse becomes an onError call.
                            handleException(e);
                        }
                    }

                    @Override
                    public void a(final NorneRaException exception)
                    {
                        try
                        {
                            if (!SdkStatus.b(context))
                            {
                                applyErrorConfig(exception, requestConfig.e());
                            }

                            // Dispatch the data sent with the failure, then report the failure
                            final Object data = AdResponseParser.a(exception.getExtras(), requestConfig);
                            // Data from the exception extras is posted before reportError posts
                            // onError.
                            AdRequest2.this.a(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dispatchData((V) data);
                                }
                            });

                            // reportError maps the exception to an AdError and tracks it, but
                            // unlike handleException it does not send it to the ExceptionLogger.
                            reportError(exception);
                        }
                        catch (Throwable e)
                        {
                            handleException(e);
                        }
                    }
                };
                AdRequestHelper.a(getContext(), getRequestConfig(), callback);
            }
        }
        catch (Throwable e)
        {
            handleException(e);
        }
    }

    /**
     * Only logs the config timestamp; any error here is swallowed so it cannot fail the request.
     */
    private void applyConfig(JSONObject response, String unitId)
    {
        try
        {
            JSONObject json = null;
            if (response.has("config"))
            {
                json = response.getJSONObject("config");
            }
            if (json != null)
            {
                logConfigUpdate(json, unitId);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private void applyErrorConfig(Throwable error, String unitId)
    {
        try
        {
            JSONObject json = null;
            // Only an AdvertisementException carries extras that this method reads; other errors
            // produce no log.
            if (error instanceof AdvertisementException)
            {
                JSONObject extras = ((AdvertisementException) error).getExtras();
                if (extras != null && extras.has("config"))
                {
                    json = extras.getJSONObject("config");
                }
            }
            if (json != null)
            {
                logConfigUpdate(json, unitId);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void logConfigUpdate(JSONObject json, String unitId) throws JSONException
    {
        Date timestamp = parseTimestamp(json);
        // Nothing is logged unless there is both a ts value and a unit id.
        if (timestamp == null || unitId == null)
        {
            return;
        }
        // A new formatter is made per call, with a US locale and the device's default time zone,
        // so the log shows local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        AdLogger.a("The Ad Unit " + unitId + " was last updated on: " + format.format(timestamp));
    }

    protected static Date parseTimestamp(JSONObject json) throws JSONException
    {
        Date timestamp = null;
        if (json != null && json.has("ts"))
        {
            // ts is read as epoch milliseconds; a non-numeric value makes getLong throw
            // JSONException, which the callers of logConfigUpdate swallow.
            long timestampMillis = json.getLong("ts");
            timestamp = new Date(timestampMillis);
        }
        return timestamp;
    }

    /**
     * Used for failures found before sending; the message goes only to the tracker, and the
     * listener gets just the AdError.
     */
    private void reportFailure(AdError error, String message)
    {
        if (tracker != null)
        {
            tracker.a(requestId, error, message, SystemClock.elapsedRealtime() -
                    startTime);
        }

        dispatchError(error);
    }

    private void reportError(Throwable error)
    {
        AdError adError = AdError.fromThrowable(error);

        AdError.logError(error);

        if (tracker != null)
        {
            tracker.a(requestId, adError, error, SystemClock.elapsedRealtime() - startTime);
        }

        dispatchError(adError);
    }

    /**
     * Unlike reportError, this passes a null AdError to the tracker, with the throwable attached.
     */
    private void handleException(Throwable error)
    {
        if (tracker != null)
        {
            tracker.a(requestId, null, error, SystemClock.elapsedRealtime() - startTime);
        }

        AdError adError = AdError.fromThrowable(error);

        AdError.logError(error);

        // Only server errors and errors that are not SDK exceptions are sent to the exception logger
        if (error instanceof ServerException || !(error instanceof NorneRaException))
        {
            ExceptionLogger.a(LOG_TAG, error, SdkStatus.Scope.ADS, true);
        }

        dispatchError(adError);
    }

    protected AdRequestConfig getRequestConfig()
    {
        return requestConfig;
    }

    protected Context getContext()
    {
        return context;
    }

    protected void dispatchError(@NonNull final AdError error)
    {
        // The e() check runs inside the posted runnable, so if e() turns true before the runnable
        // runs, nothing is reported.
        a(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (!e())
                    {
                        onError(error);
                    }
                }
                catch (Throwable ignored)
                {
                }
            }
        });
    }

    public abstract void onSuccess(T ad);

    public abstract void onError(AdError error);

    /**
     * Optional hook, called only with non-null data from a response or a failure that carried
     * some.
     */
    public void onContentLoaded(V content)
    {
    }

    private void dispatchAd(@NonNull T adItem)
    {
        try
        {
            if (!e())
            {
                // Exceptions thrown by a subclass's onSuccess are swallowed, so they never turn
                // into onError.
                onSuccess(adItem);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private void dispatchData(@Nullable V data)
    {
        try
        {
            // A null parse result skips the hook.
            if (!e() && data != null)
            {
                onContentLoaded(data);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private Context context;
    /**
     * Set from elapsedRealtime in execute; every duration reported to the tracker is measured from
     * it.
     */
    private long startTime;
    private long requestId;
    private AdTracker tracker;
    private AdRequestConfig requestConfig;
}
