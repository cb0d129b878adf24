/*
 * Captures SDK errors, builds a flat key-value payload for each one and hands it to an uploader
 * that stores and sends entries. The constructor wires a sender, transport, file storage and
 * reader into that uploader from the builder's providers and configuration. It also prepares a
 * subscriber for error events from the event bus. start schedules a task that activates the
 * uploader and subscribes to the bus; stop deactivates the uploader and cancels the task. Each
 * error flows through logError, notifyError and uploadError, which run as background jobs, check
 * module flags and development mode, then insert an entry. Any failure on that path reaches the
 * optional callback.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.SdkContext;
import com.nornera.android.core.SdkModule;
import com.nornera.android.core.private_.AppProvider;
import com.nornera.android.core.private_.DefaultModule;
import com.nornera.android.core.private_.DeviceProvider;
import com.nornera.android.core.private_.ErrorEntry;
import com.nornera.android.core.private_.ErrorEvent;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.ErrorReader;
import com.nornera.android.core.private_.ErrorSender;
import com.nornera.android.core.private_.ErrorStorage;
import com.nornera.android.core.private_.ErrorTransport;
import com.nornera.android.core.private_.ErrorUploader;
import com.nornera.android.core.private_.EventBus;
import com.nornera.android.core.private_.EventHandler;
import com.nornera.android.core.private_.EventSubscriber;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.PrivacySettings;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.Schedulers;
import com.nornera.android.core.private_.SdkException;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.private_.TimeProvider;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.RetryableTask;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Responsible to report errors and store them to be sent to the server.
 *
 * @exclude
 */
public class ErrorReporter
    implements ErrorLogger, Thread.UncaughtExceptionHandler
{

    /**
     * Logcat tag for this class, also used as the tag of errors forwarded from the event bus and
     * as the name under which the upload task is scheduled.
     */
    @VisibleForTesting
    static final String TAG = LogHelper.getTag(ErrorReporter.class);

    /**
     * Name of a local database that the upload task deletes, if its file exists, once error upload
     * is enabled.
     */
    @VisibleForTesting
    static final String CRITICAL_ERROR_DATABASE = "NorneRaCriticalError";

    /**
     * Shared formatter for the payload timestamp, with milliseconds and a literal Z suffix; the Z
     * is only correct because the static block sets the UTC time zone. SimpleDateFormat keeps
     * mutable state, so every use locks on it.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    /**
     * Entry type given to every ErrorEntry this class inserts.
     */
    @VisibleForTesting
    static final String TYPE_ERROR = "error";

    static
    {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * One instance shared by every ErrorStorage this class builds.
     */
    @com.nornera.android.core.annotations.Keep
    private static final DefaultModule sDefaultModule = new DefaultModule();

    /**
     * Modules whose bus events are reported; errorListener drops events for any other module.
     * Empty unless the builder was given a list.
     */
    @NonNull
    private final List<SdkModule> modules;

    /**
     * Registered in start for ErrorEvent; it forwards an event to logError only when the event's
     * module is in modules.
     */
    @VisibleForTesting
    final EventSubscriber errorListener;

    @VisibleForTesting
    final EventBus moduleManager;

    /**
     * Built in the constructor; start's task activates it and stop deactivates it.
     */
    @VisibleForTesting
    public ErrorUploader uploader;

    /**
     * Null until start runs; a later start cancels the previous task before replacing it, and stop
     * cancels it.
     */
    @VisibleForTesting
    public RetryableTask uploadTask;

    /**
     * Extra pairs copied into every payload after the fixed and device fields, so an extra with
     * the same key as a fixed field replaces it.
     */
    private final Map<String, Serializable> extras;

    private PrivacySettings settings;
    private TimeProvider clock;


    /**
     * The builder's context, configuration, device provider and app provider are dereferenced
     * here, so they must be set before build. The context is also stored globally through
     * SdkContext, which the payload and cleanup code read later.
     */
    public ErrorReporter(final Builder builder)
    {

        SdkContext.setContext(builder.context);

        this.clock = builder.clock;
        this.extras = Collections.synchronizedMap(new HashMap<String, Serializable>());
        this.settings = builder.settings;
        this.modules = builder.modules;
        this.moduleManager = builder.moduleManager;


        // The sender and the uploader are both given this reporter as their logger argument.
        final ErrorSender sender = new ErrorSender(
                builder.context,
                builder.configuration.getUploadUrl(),
                null,
                builder.configuration.getUploadTimeout(),
                this
        );

        final ErrorTransport transport = new ErrorTransport.Builder()
                .setSender(sender)
                .setNetworkClient(builder.deviceProvider.getNetworkClient())
                .setConnectivityChecker(builder.deviceProvider.getConnectivityChecker())
                .build();

        final ErrorStorage fileSystem =
                new ErrorStorage.Builder()
                        .setContext(builder.context)
                        .setDefaultModule(sDefaultModule)
                        .setAppInfo(builder.appProvider.getAppInfo())
                        .build();

        final ErrorReader fileReader = new ErrorReader();

        this.uploader = new ErrorUploader.Builder()
                .setContext(builder.context)
                .setDeviceProvider(builder.deviceProvider)
                .setTransport(transport)
                .setReader(fileReader)
                .setStorage(fileSystem)
                .setErrorLogger(this)
                .setUploadPolicy(builder.configuration.getUploadPolicy())
                .setUploadInterval(builder.configuration.getUploadInterval())
                .build();


        // Events are logged with this class's TAG rather than a tag from the event, through the
        // three-argument logError, so each one is both recorded and uploaded.
        this.errorListener = new EventSubscriber<>(CoreConfig.Modules.ERROR_UPLOAD, ErrorReporter.class.getName(),
            new EventHandler<ErrorEvent>()
            {
                @Override
                public void onEvent(ErrorEvent errorEvent)
                {
                    SdkModule module = errorEvent.getModule();

                    if (modules.contains(module))
                    {
                        logError(TAG, errorEvent.getThrowable(), module);
                    }
                }
            }
        );
    }

    /**
     * Synchronized so two concurrent starts cannot both replace uploadTask. It cancels any earlier
     * task, schedules a fresh one, then subscribes errorListener. Every throwable, including one
     * from scheduling or subscribing, is caught and dropped.
     */
    @Override
    public synchronized void start()
    {
        try
        {
            if (uploadTask != null)
            {
                uploadTask.cancel();
            }

            uploadTask = new RetryableTask()
            {
                @Override
                protected void doWork()
                {
                    try
                    {
                        if (CoreConfig.Modules.ERROR_UPLOAD.isEnabled())
                        {
                            uploader.setActive(true);

                            deleteCriticalErrorDatabase();
                        }
                    }
                    catch (Throwable th)
                    {
                        // ignore
                    }
                }

                @Override
                protected void onError(Throwable t)
                {
                    // ignore
                }
            };

            uploadTask.schedule(TAG);

            // Subscription happens on every start, and the listener does not depend on the upload
            // task having run.
            moduleManager.subscribe(ErrorEvent.class, errorListener);
        }
        catch (Throwable th)
        {
            // ignore
        }
    }

    /**
     * Checks for the file first so deleteDatabase is called only when the database exists.
     */
    @VisibleForTesting
    void deleteCriticalErrorDatabase()
    {
        if (SdkContext.getContext().getDatabasePath(CRITICAL_ERROR_DATABASE).exists())
        {
            SdkContext.getContext().deleteDatabase(CRITICAL_ERROR_DATABASE);
        }
    }

    /**
     * Does nothing if start never ran. Otherwise it deactivates the uploader before cancelling the
     * task; the event subscription made in start is left in place.
     */
    @Override
    public void stop()
    {
        if (uploadTask != null)
        {
            uploader.setActive(false);
            uploadTask.cancel();
        }
    }

    /**
     * The map is synchronized, so concurrent callers are serialized. A later put for the same key
     * replaces the value in every payload built afterwards.
     */
    public void putExtra(String key, Serializable data)
    {
        extras.put(key, data);
    }

    @Override
    public void logError(final String tag, final Throwable throwable, final SdkModule module, final boolean report)
    {
        notifyError(tag, throwable, module, true, report, null);
    }

    @Override
    public void logError(final String tag, final Throwable throwable, final SdkModule module)
    {
        notifyError(tag, throwable, module, true, true, null);
    }

    /**
     * First logs the error locally on the calling thread, to file as well when ContextHolder has a
     * context, then hands the rest to a background job. The job fails with an SdkException if the
     * module is disabled or the SDK is not in development mode. Outside development mode nothing
     * is queued for upload, though recordError still runs when report is true. Every failure ends
     * in reportFailure, which reaches the caller only when callback is not null.
     */
    @VisibleForTesting
    void notifyError(
            final String tag,
            final Throwable throwable,
            final SdkModule module,
            final boolean upload,
            final boolean report,
            @Nullable final ResultCallback<byte[]> callback)
    {

        // Local logging is wrapped so a failure there cannot stop the error from being queued.
        try
        {
            LogHelper.logCriticalError(tag, throwable);
        }
        catch (Throwable th)
        {
            // ignore
        }

        TaskScheduler.create()
                .on(Schedulers.background())
                .job(new Job()
                {
                    @Override
                    public void run() throws SdkException
                    {

                        if (module.isEnabled())
                        {
                            if (report)
                            {
                                module.recordError();
                            }

                            if (CoreConfig.isDevelopmentMode())
                            {
                                uploadError(tag, throwable, module, upload, report, callback);
                            }
                            else
                            {
                                throw new SdkException("Environment state may be Production.");
                            }
                        }
                        else
                        {
                            throw new SdkException("Invalid module");
                        }
                    }
                })
                .onError(
                        new ErrorHandler()
                        {
                            @Override
                            public void onError(Throwable throwable)
                            {

                                // SdkExceptions thrown by the job pass through unchanged; anything
                                // else, such as a failure in recordError, is wrapped with its
                                // cause.
                                if (throwable instanceof SdkException)
                                {
                                    reportFailure(callback, (SdkException) throwable);
                                }
                                else
                                {
                                    reportFailure(callback, new SdkException("Notify error has failed", throwable));
                                }
                            }
                        }
                )
                .submit();
    }

    /**
     * Runs as a second background job, started with execute rather than submit. It re-checks the
     * error-upload module, stamps the error with the injected clock, turns the throwable into a
     * message and a full stack trace, builds the payload, and inserts one entry into the uploader
     * along with the upload flag and the callback.
     */
    private void uploadError(
            final String tag,
            final Throwable throwable,
            final SdkModule module,
            final boolean upload,
            final boolean report,
            @Nullable final ResultCallback<byte[]> callback)
    {

        TaskScheduler.create()
                .on(Schedulers.background())
                .job(
                        new com.nornera.android.core.private_.Job()
                        {
                            @Override
                            public void run() throws SdkException
                            {

                                if (CoreConfig.Modules.ERROR_UPLOAD.isEnabled())
                                {

                                    final long receivedAt = clock.currentTimeMillis();
                                    final String errorMessage = SdkException.messageOf(throwable);
                                    final String stacktrace = stackTraceToString(throwable);
                                    final Map<String, Serializable> params =
                                            buildErrorPayload(tag, module, receivedAt, errorMessage, stacktrace);

                                    // upload is true on every path that starts from logError.
                                    uploader.insert(new ErrorEntry(receivedAt, params, TYPE_ERROR), upload, callback);
                                }
                                else
                                {
                                    throw new SdkException("Invalid ERROR_UPLOAD module");
                                }
                            }
                        }
                )
                .onError(
                        new ErrorHandler()
                        {
                            @Override
                            public void onError(Throwable throwable)
                            {

                                // Any failure while building the payload or inserting the entry,
                                // including a null tag, is sent to the callback, wrapped if it is
                                // not already an SdkException.
                                if (throwable instanceof SdkException)
                                {
                                    reportFailure(callback, (SdkException) throwable);
                                }
                                else
                                {
                                    reportFailure(callback, new SdkException("Critical Error insertion has failed", throwable));
                                }
                            }
                        }
                )
                .execute();
    }

    /**
     * Builds a new map for each error. Fixed fields go in first, then device fields, then extras,
     * and a later put overwrites an earlier one with the same key.
     */
    private Map<String, Serializable> buildErrorPayload(
            String tag, SdkModule module, long receivedAt, String errorMessage, String stacktrace)
    {

        Map<String, Serializable> params = new HashMap<>();
        params.put("type", "sdk_error_log");
        params.put("app_package_name", SdkContext.getContext().getPackageName());
        params.put("sdk_code_version", 40700);
        // Locks on the shared formatter because SimpleDateFormat is not thread-safe.
        synchronized (DATE_FORMAT)
        {
            params.put("sdt", DATE_FORMAT.format(new Date(receivedAt)));
        }
        // Spaces and tabs become underscores, so the tag "Net Sync" is sent as "Net_Sync". A null
        // tag throws here, and the job's error handler reports it.
        params.put("tag", tag.replace(' ', '_').replace('\t', '_'));
        params.put("error_msg", errorMessage);
        params.put("stacktrace", stacktrace);
        params.put("module", String.valueOf(module));
        params.put("sender_name", "Android-API");

        addDeviceInfo(params);
        // Iterating a synchronized map needs the map's own lock, and putAll iterates extras, so
        // the copy is made while holding it.
        synchronized (extras)
        {
            params.putAll(extras);
        }

        return params;
    }

    /**
     * Advertising identifiers are added only when the privacy settings allow them; the device id
     * is added for every error.
     */
    private void addDeviceInfo(Map<String, Serializable> params)
    {
        params.put("os", "android");
        params.put("os_version", String.valueOf(Device.ANDROID_VERSION_CODE));
        params.put("device_model", Device.MODEL);
        params.put("device_manufacturer", Device.MANUFACTURER);

        if (settings.isAdvertisingIdAllowed())
        {
            params.put("mad_id", Device.getAdOrDeviceId(SdkContext.getContext()));
            params.put("google_aid", Device.getGoogleAdvertisingId(SdkContext.getContext()));
        }

        params.put("ilm_id", Device.getDeviceId(SdkContext.getContext()));
    }

    /**
     * Returns exactly what printStackTrace would print, causes included, as one string.
     */
    private static String stackTraceToString(final Throwable throwable)
    {

        final StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Returns null when the key was never set or was set to null.
     */
    public Serializable getExtra(String key)
    {
        return extras.get(key);
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable throwable)
    {

        if (CoreConfig.Modules.ERROR_UPLOAD.isCrashHandlingEnabled())
        {
        }
    }

    /**
     * Failures are dropped when no callback was given.
     */
    private void reportFailure(@Nullable final ResultCallback<byte[]> callback, final SdkException error)
    {

        if (callback != null)
        {
            callback.onFailure(error);
        }
    }

    /**
     * The constructor reads these fields once, so changing the builder afterwards does not affect
     * a reporter already built.
     */
    public static class Builder
    {

        private Context context;

        PrivacySettings settings;
        private ErrorLogConfig configuration;

        private DeviceProvider deviceProvider;

        private TimeProvider clock;

        private EventBus moduleManager;

        private List<SdkModule> modules;

        private AppProvider appProvider;


        /**
         * Starts with an empty module list, so without setModules no bus event is reported.
         */
        public Builder()
        {
            this.modules = Collections.emptyList();
        }

        public Builder setContext(final Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setConfiguration(final ErrorLogConfig configuration)
        {
            this.configuration = configuration;
            return this;
        }

        public Builder setDeviceProvider(final DeviceProvider deviceProvider)
        {
            this.deviceProvider = deviceProvider;
            return this;
        }

        public Builder setClock(final TimeProvider clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setSettings(final PrivacySettings settings)
        {
            this.settings = settings;
            return this;
        }

        /**
         * Copies the list, so later changes by the caller have no effect; null keeps the current
         * list.
         */
        public Builder setModules(List<SdkModule> modules)
        {
            if (modules != null)
            {
                this.modules = new ArrayList<>(modules);
            }

            return this;
        }

        public Builder setModuleManager(final EventBus moduleManager)
        {
            this.moduleManager = moduleManager;
            return this;
        }

        public Builder setAppProvider(final AppProvider appProvider)
        {
            this.appProvider = appProvider;
            return this;
        }

        /**
         * Each call builds an independent reporter with its own uploader and event subscriber.
         */
        public ErrorReporter build()
        {
            return new ErrorReporter(this);
        }

    }
}
