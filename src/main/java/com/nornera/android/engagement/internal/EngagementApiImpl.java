/*
 * Builds and dispatches the engagement HTTP calls: registration, tracking URL pings, image
 * download and config fetch, plus a geocoding passthrough. Each call wraps a RequestTask whose
 * createRequest runs later on the shared background executor. That method builds an HttpRequest
 * from ContextHolder's context, sets headers and a body, then lets the optional interceptor alter
 * it. Each task's enabled flag comes from the request settings at call time, and each task
 * forwards its request overview to the shared overview reporter. Instances come only from
 * EngagementApiBuilder, whose fields are copied in.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.InvalidResponseException;
import com.nornera.android.core.private_.NetworkStatus;
import com.nornera.android.core.private_.NoNetworkError;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestInterceptor;
import com.nornera.android.core.private_.RequestListener;
import com.nornera.android.core.private_.RequestOptions;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.RequestSettings;
import com.nornera.android.core.private_.RequestTask;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.private_.TrackingRequestTask;
import com.nornera.android.core.util.UrlUtils;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.ImageHelper;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.Holder;
import com.nornera.android.location.InLocoPrivate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class EngagementApiImpl implements EngagementApi
{

    // TASK EXECUTOR
    private static final Executor taskExecutor = TaskExecutors.background();

    // TAG
    private static final String logTag = LogHelper.getTag(EngagementApi.class);

    /**
     * Consulted only by the tracking URL path, to fail fast when offline; it must be set in the
     * builder before sendUrls is used, since it is dereferenced without a null check.
     */
    private final NetworkStatus networkChecker;
    /**
     * Supplies the date sent in each tracking ping body.
     */
    private final TimeProvider timeProvider;
    /**
     * May be null; applyInterceptor then leaves requests unchanged.
     */
    private final RequestInterceptor interceptor;
    /**
     * Used only by fetchConfig, which calls build each time its request is created.
     */
    private final ProfileFactory profileFactory;
    private final ErrorHandler errorHandler;

    private EngagementApiImpl(EngagementApiBuilder builder)
    {
        // Must come first, because every task calls ContextHolder.getContext() later, when it builds its
        // request.
        ContextHolder.setContext(builder.context);
        this.networkChecker = builder.networkChecker;
        this.timeProvider = builder.timeProvider;
        this.interceptor = builder.interceptor;
        this.profileFactory = builder.profileFactory;

        // Receives interceptor failures, tagged with the engageMain module and this class's log
        // tag, and passes them to the builder's logger.
        this.errorHandler = new LogErrorHandler(builder.logger, EngageModules.engageMain, logTag);
    }

    @Override
    public Request sendRegistration(final ServerConfigRequest request, final RequestListener<Void> callback)
    {
        RequestTask<Void> task = new RequestTask<Void>(taskExecutor)
        {
            @Override
            public HttpRequest createRequest() throws Throwable
            {
                HttpRequest httpRequest = new HttpRequest(ContextHolder.getContext(), EngageUrls.registerUrl());

                applyJsonHeaders(httpRequest);

                // The body is the user profile JSON plus register_count, built when the task runs
                // rather than when sendRegistration is called.
                JSONObject parsedData = RegistrationJson.toJson(request);

                httpRequest.setBody(parsedData);

                applyInterceptor(httpRequest);

                return httpRequest;
            }

            @Override
            public Void parseResponse(byte[] response)
            {
                // Registration success carries no data, so the response bytes are ignored.
                return null;
            }

            @Override
            public void onRequestOverview(RequestOverview requestOverview)
            {
                reportError(requestOverview);
            }
        };
        // Decided now from the current settings; a task disabled here stays disabled even if the
        // settings change before it runs.
        task.setEnabled(isConfigured());

        return Request.from(RequestExecutor.execute(task, callback));
    }

    @Override
    public List<Request> sendReceivedUrls(final List<String> urls, final RequestListener<Void> callback)
    {
        // The received, impression and engaged lists all go through sendUrls unchanged, because
        // each URL is itself the destination.
        return sendUrls(urls, callback);
    }

    @Override
    public List<Request> sendImpressionUrls(final List<String> urls, final RequestListener<Void> callback)
    {
        return sendUrls(urls, callback);
    }

    @Override
    public List<Request> sendEngagedUrls(final List<String> urls, final RequestListener<Void> callback)
    {
        return sendUrls(urls, callback);
    }


    private List<Request> sendUrls(final Collection<String> urls, final RequestListener<Void> callback)
    {
        // Counts the outstanding requests for the aggregated callback; results keeps the latest
        // error seen.
        AtomicInteger remaining = new AtomicInteger(urls.size());
        Holder results = new Holder();
        List<Request> requests = new ArrayList<>();

        // When offline no request is created: the callback gets a NoNetworkError on a background
        // thread, not inline, and the caller receives an empty list.
        if (!networkChecker.isAvailable())
        {
            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.onError(new NoNetworkError());
                            }
                        }
                    }).submit();

            return new ArrayList<>();
        }


        // An empty collection schedules nothing, returns an empty list and never calls the
        // callback.
        for (final String url : urls)
        {
            TrackingRequestTask<Void> task = new TrackingRequestTask<Void>(taskExecutor)
            {
                @Override
                public HttpRequest createRequest() throws Throwable
                {
                    // Fails inside the task, so a null URL surfaces as that request's error rather
                    // than as an exception from sendUrls.
                    Validator.notNull(url, "Register url");

                    // Each URL is normalized before use and gets a body holding only the current
                    // timestamp.
                    HttpRequest httpRequest = new HttpRequest(ContextHolder.getContext(), UrlUtils.normalize(url));
                    applyJsonHeaders(httpRequest);

                    httpRequest.setBody(TimestampJson.toJson(timeProvider));

                    applyInterceptor(httpRequest);

                    return httpRequest;
                }

                @Override
                public Void parseResponse(byte[] response)
                {
                    return null;
                }

                @Override
                public void onRequestOverview(RequestOverview requestOverview)
                {
                    reportError(requestOverview);
                }
            };
            task.setEnabled(isConfigured());

            requests.add(Request.from(RequestExecutor.execute(task, new RequestListener<Void>()
            {
                @Override
                public void onSuccess(Void result)
                {
                    if (callback != null)
                    {
                        // The callback fires once, when the last request finishes; if any earlier
                        // request failed, the stored error is reported instead of success.
                        // Example: with three URLs where the first fails and two succeed, the
                        // count goes 3, 2, 1, 0, and the final success finds the stored error and
                        // calls onError.
                        if (remaining.decrementAndGet() == 0)
                        {
                            RequestError lastError = (RequestError) results.get();
                            if (lastError == null)
                            {
                                callback.onSuccess((Void) null);
                            } else
                            {
                                callback.onError(lastError);
                            }
                        }
                    }
                }

                @Override
                public void onError(RequestError error)
                {
                    // With a null callback nothing is counted or stored, since no listener would
                    // be told.
                    if (callback != null)
                    {
                        results.set(error);
                        if (remaining.decrementAndGet() == 0)
                        {
                            // If the last request to finish is a failure, it reports its own error
                            // directly.
                            callback.onError(error);
                        }
                    }
                }
            })));
        }

        return requests;
    }

    @Override
    public Request fetchBitmap(final String url, final RequestListener<Bitmap> callback)
    {
        RequestTask<Bitmap> task = new RequestTask<Bitmap>(taskExecutor)
        {
            @Override
            public HttpRequest createRequest()
            {
                // Rejects a null or empty URL when the task runs, failing only this request.
                Validator.notNullNorEmpty(url, "url");

                HttpRequest httpRequest = new HttpRequest(ContextHolder.getContext(), url);
                // Image request options are used, and none of the JSON headers are set.
                httpRequest.setOptions(RequestOptions.forImages());
                applyInterceptor(httpRequest);

                return httpRequest;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            public Bitmap parseResponse(byte[] response) throws Throwable
            {
                // A null body, a bitmap that decodes to null, and a bitmap of zero bytes all
                // become InvalidResponseException, so the callback never receives an empty bitmap.
                // The target API annotation covers getByteCount, which needs API 12.
                if (response == null)
                {
                    throw new InvalidResponseException("Null response for image request at url " + url);
                }

                Bitmap decodedBitmap = ImageHelper.decode(response, null, 0, 0);

                if (decodedBitmap != null && decodedBitmap.getByteCount() != 0)
                {
                    return decodedBitmap;
                }

                throw new InvalidResponseException("The bitmap could not be decoded for url " + url);
            }

            @Override
            public void onRequestOverview(RequestOverview requestOverview)
            {
                reportError(requestOverview);
            }

        };
        task.setEnabled(isConfigured());

        return Request.from(RequestExecutor.execute(task, callback));
    }

    @Override
    public Request fetchConfig(final RequestListener<byte[]> callback, final Long timestamp)
    {
        RequestTask<byte[]> task = new RequestTask<byte[]>(taskExecutor)
        {
            @Override
            public HttpRequest createRequest() throws Throwable
            {
                // The body is a profile snapshot built now from the factory, plus mad_id and
                // config_timestamp; putOpt drops null values, so a null timestamp simply leaves
                // that key out.
                JSONObject parsedData = ProfileSnapshot.toJson(profileFactory.build());

                parsedData.putOpt("mad_id", Device.getGoogleAdvertisingId(ContextHolder.getContext()));
                parsedData.putOpt("config_timestamp", timestamp);

                HttpRequest httpRequest = new HttpRequest(ContextHolder.getContext(), EngageUrls.configUrl());

                // Only Content-Type is set here, not the versioned Accept header that
                // applyJsonHeaders adds.
                httpRequest.addHeader("Content-Type", "application/json");
                httpRequest.setBody(parsedData);

                applyInterceptor(httpRequest);

                return httpRequest;
            }

            @Override
            public byte[] parseResponse(byte[] response)
            {
                // Raw bytes pass through unchanged; parsing the config is left to the callback.
                return response;
            }

            @Override
            public void onRequestOverview(RequestOverview requestOverview)
            {
                reportError(requestOverview);
            }
        };
        task.setEnabled(isConfigured());

        return Request.from(RequestExecutor.execute(task, callback));
    }

    @Nullable
    @Override
    public Address geocode(@NonNull Locale locale, @NonNull String address)
    {
        // Runs synchronously on the calling thread, with no task and no enabled check, and may
        // return null as annotated.
        return InLocoPrivate.requestGeocodingAddress(ContextHolder.getContext(), locale, address);
    }

    private static void applyJsonHeaders(HttpRequest httpRequest)
    {
        httpRequest.addHeader("Content-Type", "application/json");
        // Accept header naming the versioned engagement media type; used by registration and the
        // tracking pings.
        httpRequest.addHeader("Accept", "application/vnd.inloco.inlocoengagement-v1+json");
    }

    private void reportError(RequestOverview requestOverview)
    {
        // Forwards the overview unfiltered to the shared reporter; any filtering is up to the
        // reporter.
        EngageServices.overviewReporter().onRequestOverview(ContextHolder.getContext(), requestOverview);
    }

    private void applyInterceptor(HttpRequest httpRequest)
    {
        // A null or inactive interceptor leaves the request as built; it runs last, after headers
        // and body, so it sees the final request.
        if (interceptor != null && interceptor.isActive())
        {
            interceptor.intercept(httpRequest, errorHandler);
        }
    }

    private boolean isConfigured()
    {
        RequestSettings configuration = EngageServices.settingsManager().getRequestSettings();
        // Missing settings fall back to RequestSettings.DEFAULT_ENABLED.
        return configuration != null ? configuration.isEnabled() : RequestSettings.DEFAULT_ENABLED;
    }

    /**
     * Fluent setters with no validation; any field left unset reaches the instance as null.
     */
    public static class EngagementApiBuilder
    {
        private Context context;
        private NetworkStatus networkChecker;
        private TimeProvider timeProvider;
        private RequestInterceptor interceptor;
        private ErrorLogger logger;
        private ProfileFactory profileFactory;

        public EngagementApiBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public EngagementApiBuilder setNetworkChecker(NetworkStatus networkChecker)
        {
            this.networkChecker = networkChecker;
            return this;
        }

        public EngagementApiBuilder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public EngagementApiBuilder setInterceptor(RequestInterceptor interceptor)
        {
            this.interceptor = interceptor;
            return this;
        }

        public EngagementApiBuilder setLogger(ErrorLogger logger)
        {
            this.logger = logger;
            return this;
        }

        public EngagementApiBuilder setProfileFactory(ProfileFactory profileFactory)
        {
            this.profileFactory = profileFactory;
            return this;
        }

        public EngagementApiImpl build()
        {
            // Each build creates a new instance, which resets ContextHolder's context to this
            // builder's context.
            return new EngagementApiImpl(this);
        }
    }
}
