/*
 * Reports SDK-internal errors. Each error is logged locally. When the originating module and the
 * error-upload module are both available and the environment is development, a map of error, app
 * and device fields is sent as an "error" event through an EventsSender with force set. The
 * constructor wires storage, request configuration, an API client and the sender, and creates a
 * subscriber that feeds ExceptionEvents from the EventManager into logErrorWithFlag. flush
 * subscribes it and starts the sender, close pauses the scheduler and reset stops it. Reporting
 * work runs in background tasks, and most failures are caught and dropped.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.common.core.SdkVersion;
import com.nornera.android.core.Environment;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.annotations.Internal;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ByteArrayParser;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.private_.EventFactory;
import com.nornera.android.core.private_.EventsSink;
import com.nornera.android.core.private_.RequestConfig;
import com.nornera.android.core.private_.RetryPolicy;
import com.nornera.android.core.private_.SendError;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.data.remote.SerializedData;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SdkErrorReporter implements EventLogger, Thread.UncaughtExceptionHandler
{

    // Constants ----------------------------------------------------------------------------------

    static final String LOG_TAG = LogHelper.getTag(SdkErrorReporter.class);

    /**
     * Event type passed to EventFactory for every error report.
     */
    @VisibleForTesting
    static final String EVENT_TYPE_ERROR = "error";

    /**
     * SimpleDateFormat is not thread-safe, so every use below locks on this shared instance. The
     * pattern gives millisecond precision with a literal Z suffix.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" +
            ".SSS'Z'", Locale.ENGLISH);

    static
    {
        // UTC is required here, otherwise the literal Z suffix would label local time as UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * A single shared parser that every reporter's RequestConfig uses as its response parser.
     */
    @Internal
    private static final ByteArrayParser emptyProvider = new ByteArrayParser();

    // Members ------------------------------------------------------------------------------------

    @VisibleForTesting
    EventsSender eventManager;

    /**
     * Subscriber bound to ERROR_UPLOAD_MODULE. It receives nothing until flush subscribes it to
     * ExceptionEvent.
     */
    @VisibleForTesting
    final EventSubscriber<ExceptionEvent> eventStream;

    @VisibleForTesting
    EventFactory eventFactory;

    private final EventManager stream;
    private TimeProvider timeProvider;

    private PrivacyConsentSettings userParams;

    private String appId;

    // Constructor --------------------------------------------------------------------------------

    private SdkErrorReporter(Builder builder)
    {
        // The context is set globally first, because buildErrorData and addDeviceInfo later read
        // it through ContextHolder.
        ContextHolder.setContext(builder.context);

        appId = builder.appId;
        timeProvider = builder.timeProvider;
        userParams = builder.userParams;
        stream = builder.stream;

        // The reporter passes itself as the storage's error reporter, so storage failures can flow
        // back into this class.
        AsyncEventStorage storage = new StorageBuilder()
                .setContext(builder.context)
                .setConfig(builder.config)
                .setStorageConfig(builder.eventStorage)
                .setErrorReporter(this)
                .build();

        RequestConfig config = new RequestConfig.Builder()
                .setContext(builder.context)
                .setResponseParser(emptyProvider)
                .setRetryPolicy(builder.options)
                .build();

        // Uses gzip compression when the events config enables it, and no compression otherwise.
        EventsSink sink = new EventsSink(builder.config.isGzipEnabled() ? SerializedData.COMPRESSION_TYPE_GZIP : SerializedData.COMPRESSION_TYPE_NONE);

        // The reporter is also given to the API client as its uncaught exception handler, which
        // routes such failures to uncaughtException below.
        final EventsApiClient apiClient = new EventsApiClient.Builder()
                .setContext(builder.context)
                .setConfig(builder.config)
                .setProcessor(sink)
                .setRequestor(config)
                .setUncaughtExceptionHandler(this)
                .setOptions(builder.eventStorage)
                .build();

        eventManager = new EventsSender.Builder()
                .setContext(builder.context)
                .setScheduler(builder.network)
                .setConfig(builder.config)
                .setApiClient(apiClient)
                .setStorage(storage)
                .setStream(stream)
                .build();

        eventFactory = new EventFactory();

        // Each ExceptionEvent's throwable, origin module and reportable flag are passed straight
        // into logErrorWithFlag under this class's log tag.
        eventStream = new EventSubscriber<ExceptionEvent>(SdkModules.ERROR_UPLOAD_MODULE,
                SdkErrorReporter.class.getName(), new
                EventHandler<ExceptionEvent>()
                {
                    @Override
                    public void onEvent(ExceptionEvent event)
                    {
                        logErrorWithFlag(LOG_TAG, event.getThrowable(), event.getOrigin(),
                                event.getReportable());
                    }
                });

    }

    // Private ------------------------------------------------------------------------------------

    private static String stackTraceToString(Throwable throwable)
    {
        // printStackTrace into a StringWriter yields the full multi-line trace text, including any
        // causes.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    // Interface ----------------------------------------------------------------------------------

    @Override
    public void flush()
    {
        // The subscription comes before the sender starts. Any Throwable from either step is
        // dropped, so a failure in subscribe also skips start.
        try
        {
            stream.subscribe(ExceptionEvent.class, eventStream);
            eventManager.start();
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public synchronized void close()
    {
        // Synchronized on this instance. It pauses the scheduler, whereas reset stops it.
        try
        {
            eventManager.pauseScheduler();
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public void reset()
    {
        try
        {
            eventManager.stopScheduler();
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * When flag is true, the originating module is disabled before any upload is attempted.
     * logError always passes true, while ExceptionEvents pass their own reportable flag.
     */
    @Override
    public void logErrorWithFlag(final String tag, final Throwable throwable,
                                 final SdkModule module, final boolean flag)
    {
        try
        {
            // A null throwable makes getMessage throw. That exception is swallowed here, along
            // with any logging failure.
            LogHelper.logError(tag, throwable.getMessage(), throwable);
        }
        catch (Throwable e)
        {
        }

        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run() throws SendError
                    {
                        // The module is checked on the background thread when the task runs, not
                        // when logErrorWithFlag is called.
                        if (module.isAvailable())
                        {
                            if (flag)
                            {
                                // Disabling happens whatever the environment, even when the upload
                                // below is skipped.
                                module.disable();
                            }

                            if (Environment.isDevelopment())
                            {
                                uploadError(tag, throwable, module, flag);
                            }
                            else
                            {
                                // The SendError ends the job, and the empty error handler absorbs
                                // it. Outside development, a report therefore stops after local
                                // logging and the optional disable.
                                throw new SendError("Environment state may be Production.");
                            }
                        }
                        else
                        {
                            throw new SendError("Invalid module");
                        }
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {

                    }
                })
                .submit();
    }

    @Override
    public void logError(String tag, Throwable throwable, SdkModule module)
    {
        // Convenience overload that always disables the originating module.
        logErrorWithFlag(tag, throwable, module, true);
    }

    private void uploadError(final String tag, final Throwable throwable, final SdkModule module,
                             final boolean flag)
    {
        // Runs as a second background task, submitted from inside the first one. It checks
        // ERROR_UPLOAD_MODULE separately from the originating module.
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run() throws SendError
                    {
                        if (SdkModules.ERROR_UPLOAD_MODULE.isAvailable())
                        {
                            // One timestamp is used both for the event and for the sdt and
                            // event_timestamp fields, so all three agree.
                            long timestamp = timeProvider.getTimestamp();

                            Map<String, Serializable> errorData = buildErrorData(tag, module,
                                    timestamp, SendError.describe(throwable),
                                    stackTraceToString(throwable));

                            // Every error event is sent with the force option set.
                            EventManagementOptions options = new EventManagementOptions.Builder()
                                    .setForce(true)
                                    .build();

                            eventManager.sendEvent(eventFactory.create(timestamp, errorData,
                                    EVENT_TYPE_ERROR), options);
                        }
                        else
                        {
                            throw new SendError("Invalid ERROR_UPLOAD module");
                        }
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    public void onError(Throwable throwable)
                    {

                    }
                })
                .submit();
    }

    /**
     * Assembles the error payload under fixed keys: event metadata, the error itself, the module,
     * sender and app identifiers, and device info added last.
     */
    private Map<String, Serializable> buildErrorData(String tag, SdkModule module, long eventTimestamp,
                                                     String errorMessage, String stackTrace)
    {
        Map<String, Serializable> data = new HashMap<String, Serializable>();
        data.put("type", "sdk_error_log");
        data.put("app_package_name", ContextHolder.getContext().getPackageName());
        data.put("sdk_code_version", SdkVersion.VERSION_CODE);
        // Locks the shared static formatter, because reporters on different background threads may
        // format at the same time.
        synchronized (DATE_FORMAT)
        {
            data.put("sdt", DATE_FORMAT.format(new Date(eventTimestamp)));
        }
        data.put("event_timestamp", eventTimestamp);
        data.put("event_time_zone", timeProvider.getTimeZone());

        // Spaces and tabs become underscores, so a tag such as "Core Init" is sent as "Core_Init".
        data.put("tag", tag.replace(' ', '_').replace('\t', '_'));
        data.put("error_msg", errorMessage);
        data.put("stacktrace", stackTrace);
        data.put("module", String.valueOf(module));

        data.put("sender_name", "Android-API");
        data.put("app_id", appId);
        // The dev flag comes from the SdkOptionsStore singleton, not from Environment.
        data.put("dev", SdkOptionsStore
                .getInstance(ContextHolder.getContext()).isDevelopmentDevice());

        addDeviceInfo(data);

        return data;
    }

    private void addDeviceInfo(Map<String, Serializable> data)
    {
        data.put("os", "android");
        data.put("os_version", String.valueOf(Device.ANDROID_VERSION_CODE));
        data.put("device_model", Device.MODEL);
        data.put("device_manufacturer", Device.MANUFACTURER);
        // The installation id is always included.
        data.put("ilm_id", Device.getInstallationId(ContextHolder.getContext()));

        // The advertising id is added only when PrivacyConsentSettings reports that consent has
        // been given.
        if (userParams.isConsentGiven())
        {
            data.put("mad_id", Device.getGoogleAdvertisingId(ContextHolder.getContext()));
        }


    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e)
    {
        // Only ERROR_UPLOAD_MODULE initialization runs here. The thread and throwable are neither
        // used nor rethrown.
        if (SdkModules.ERROR_UPLOAD_MODULE.initIfAvailable())
        {
            // Only the side effect of the call above matters
        }
    }

    // Builder -----------------------------------------------------------------------------------------------------

    public static class Builder
    {

        // Members
        private Context context;
        private StorageConfig eventStorage;
        private EventsConfig config;
        private PeriodicRequestScheduler network;
        private TimeProvider timeProvider;
        private PrivacyConsentSettings userParams;
        private RetryPolicy options;
        private EventManager stream;
        private String appId;

        // Builder Setters

        public Builder setAppId(String appId)
        {
            this.appId = appId;
            return this;
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setEventStorage(StorageConfig eventStorage)
        {
            this.eventStorage = eventStorage;
            return this;
        }

        public Builder setConfig(EventsConfig config)
        {
            this.config = config;
            return this;
        }

        public Builder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder setUserParams(PrivacyConsentSettings userParams)
        {
            this.userParams = userParams;
            return this;
        }

        public Builder setStream(EventManager stream)
        {
            this.stream = stream;
            return this;
        }

        public Builder setOptions(RetryPolicy options)
        {
            this.options = options;
            return this;
        }

        public Builder setNetwork(PeriodicRequestScheduler network)
        {
            this.network = network;
            return this;
        }

        /**
         * build performs no validation. A missing config makes the constructor throw
         * NullPointerException at config.isGzipEnabled.
         */
        public SdkErrorReporter build()
        {
            return new SdkErrorReporter(this);
        }
    }

}
