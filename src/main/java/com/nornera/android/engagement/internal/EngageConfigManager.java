/*
 * Keeps the SDK configuration current. load starts a CyclicReloader that periodically fetches
 * config bytes through EngagementApi. handleResponse parses the bytes into the
 * EngageConfigHandler, rebuilds the EngageSdkConfig, enforces the minimum cache age, stores the
 * reload delay, saves the handler and notifies the listeners. Reload bookkeeping (the last fetch
 * time and whether it failed) lives in a shared-preferences entry. After construction, the config
 * field that all getters read is replaced only by handleResponse.
 */
package com.nornera.android.engagement.internal;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.AnalyticsConfig;
import com.nornera.android.core.private_.ConfigListener;
import com.nornera.android.core.private_.CoreSettings;
import com.nornera.android.core.private_.CoreConfig;
import com.nornera.android.core.config.CyclicReloader;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.private_.PrivacyConfig;
import com.nornera.android.core.private_.ReloadDefaults;
import com.nornera.android.core.private_.ReloadDelayStorage;
import com.nornera.android.core.config.ReloaderListener;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.RequestListener;
import com.nornera.android.core.private_.RequestSettings;
import com.nornera.android.core.private_.SdkConfigListener;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.UnexpectedError;

import org.json.JSONException;
import org.json.JSONObject;

public class EngageConfigManager
        implements EngagementSettings
{

    // region Constants

    private static final String TAG = LogHelper.getTag(EngageConfigManager.class);

    // endregion

    // region Variables

    @VisibleForTesting
    EngageConfigHandler handler;

    /**
     * Non-null while a reload cycle runs. load treats it as the already-running flag, and reset
     * nulls it so that load can start again.
     */
    @VisibleForTesting
    public CyclicReloader reloader;

    private final ErrorLogger logger;

    private final ReloadDelayStorage storage;

    private final SharedPreferencesManager store;

    private final EngagementApi loader;

    private final ConfigExpiryChecker expiryChecker;

    /**
     * Set in the constructor from the freshly created handler, so the getters can dereference it
     * before any fetch.
     */
    @VisibleForTesting
    EngageSdkConfig config;

    private final ConfigListener configListener;

    private final SdkConfigListener sdkListener;

    // endregion

    // region Constructor

    private EngageConfigManager(EngageConfigManagerBuilder builder)
    {
        // AppContext is initialized first because getPrefs, handler.save and handler.clear all go
        // through ContextHolder.getContext().
        ContextHolder.setContext(builder.context);
        handler = new EngageConfigHandler(builder.context);
        config = handler.buildConfig();

        logger = builder.logger;
        storage = builder.storage;
        store = builder.store;
        loader = builder.loader;
        configListener = builder.listener;
        expiryChecker = builder.expiryChecker;
        sdkListener = builder.sdkListener;
    }

    // endregion

    // region Public Methods

    /**
     * Starts reloading the configuration periodically through the {@link EngagementApi}.
     *
     * @return {@code false} if the reload is already running, otherwise {@code true}.
     */
    @Override
    public boolean load(final RequestListener<byte[]> listener)
    {
        if (reloader != null)
        {
            return false;
        }

        // The reloader starts from the last stored fetch time and the delay picked by
        // getLastUpdate. Each onReload saves its time first, so a later reloader resumes from it.
        reloader = new CyclicReloader(getStoredTimestamp(), getLastUpdate(), new ReloaderListener()
        {
            public void onReload(long time)
            {
                saveLastUpdate(time);

                // The current config's timestamp is sent with every fetch request.
                loader.fetchConfig(new RequestListener<byte[]>()
                {
                    @Override
                    public void onSuccess(byte[] bytes)
                    {
                        // The failed flag is cleared before parsing, so a response that then fails
                        // to parse still counts as a successful fetch for getLastUpdate.
                        saveUpdateFailed(false);
                        handleResponse(bytes, listener);
                        // Runs after handleResponse, so the success interval is taken from the
                        // config that was just parsed.
                        reloader.scheduleNext(getSuccessTimestamp());
                    }

                    @Override
                    public void onError(RequestError e)
                    {
                        saveUpdateFailed(true);
                        // A failed fetch retries after ReloadDefaults.FAILURE_INTERVAL. The
                        // config's own failure interval is read only by getLastUpdate when the
                        // reloader starts.
                        reloader.scheduleNext(ReloadDefaults.FAILURE_INTERVAL);
                        if (listener != null)
                        {
                            listener.onError(e);
                        }
                    }
                }, Long.valueOf(config.getTimestamp()));
            }

            public void onError(Throwable t)
            {
                handleError(t, listener);
            }
        });

        reloader.start();

        return true;
    }

    @VisibleForTesting
    void handleResponse(byte[] bytes,
                        final RequestListener<byte[]> listener)
    {
        try
        {
            // An empty body is reported to the listener as a success without touching the handler
            // or the config.
            if (bytes.length == 0)
            {
                if (listener != null)
                {
                    listener.onSuccess(bytes);
                }
                return;
            }
            // The bytes are decoded with the platform default charset.
            JSONObject response = new JSONObject(new String(bytes));
            handler.parseFromJSON(response);

            // The update timestamp is set only after parseFromJSON has succeeded.
            handler.updateTimestamp = System.currentTimeMillis();
            config = handler.buildConfig();
            // If the new config fails the checker, for example because its cache age is under one
            // minute, a clamped copy replaces it. That copy is written back into the handler, so
            // the handler and the config field agree.
            if (!expiryChecker.isValid(config))
            {
                config = expiryChecker.clampCacheAge(config);
                handler.applyConfig(config);
            }

            applyReloadDelay();

            // Saved after the clamp, so the stored state holds the corrected cache age.
            handler.save(ContextHolder.getContext());

            if (configListener != null)
            {
                configListener.onEnabledChanged(config.getPrivacyConfig().isEnabled());
            }

            if (sdkListener != null)
            {
                sdkListener.onSdkConfigChanged(config.getCoreConfig());
            }

            if (listener != null)
            {
                listener.onSuccess(bytes);
            }

        }
        catch (JSONException | InvalidMappingException e)
        {
            // config keeps its previous value because the rebuild after parseFromJSON is skipped.
            handleError(e, listener);
        }
    }

    public void handleError(Throwable t,
                            RequestListener<byte[]> listener)
    {
        logger.logError(TAG, t, EngageModules.engageSdk, false);

        if (listener != null)
        {
            // Any throwable is wrapped in UnexpectedError so that it fits the listener's
            // RequestError callback.
            listener.onError(new UnexpectedError(t));
        }
    }

    @VisibleForTesting
    public void reset()
    {
        if (reloader != null)
        {
            reloader.stop();
            reloader = null;
        }

        // The handler's stored state is cleared, but the in-memory config keeps its last value.
        handler.clear(ContextHolder.getContext());
    }

    // endregion

    // region Getters

    @Override
    public AnalyticsConfig getConfig()
    {
        // Returns the analytics config of the current EngageSdkConfig.
        return config.getAnalyticsConfig();
    }

    @Override
    public boolean isReady()
    {
        return config.getPrivacyConfig().isEnabled();
    }

    /**
     * Returns the PrivacyConfig, the same object that isReady reads.
     */
    public PrivacyConfig getCoreConfig()
    {
        return config.getPrivacyConfig();
    }

    @Override
    public CoreConfig getAnalyticsConfig()
    {
        // Returns the CoreConfig of the current config.
        return config.getCoreConfig();
    }

    /**
     * Requests are allowed while the current config enables the SDK.
     */
    @Override
    public CoreSettings getCoreSettings()
    {
        return new CoreSettings()
        {
            @Override
            public RequestSettings getRequestSettings()
            {
                // isReady is evaluated on every call, so a later config change takes effect
                // without building a new CoreSettings.
                return new RequestSettings(isReady());
            }
        };
    }

    // endregion

    // region Selectors

    @VisibleForTesting
    SharedPreferencesManager.Entry getPrefs()
    {
        // Reload bookkeeping lives in an entry of its own, separate from the keys the handler
        // saves.
        return SharedPreferencesManager.getInstance(ContextHolder.getContext())
                .getEntry("com.nornera.android.core.config.CyclicReloader");
    }

    @VisibleForTesting
    long getLastUpdate()
    {
        // A stored failure flag makes the first delay the failure interval. A missing flag counts
        // as success.
        return getPrefs().getBoolean("EngagementConfigHandlerLAST_UPDATE_FAILED", false) ?
               getFailureTimestamp() :
               getSuccessTimestamp();
    }

    private long getSuccessTimestamp()
    {
        // Falls back to ReloadDefaults while no config-handler config is available.
        return (config != null && config.getConfigHandlerConfig() != null) ?
               config.getConfigHandlerConfig().getSuccessInterval() :
               ReloadDefaults.SUCCESS_INTERVAL;
    }

    private long getFailureTimestamp()
    {
        return (config != null && config.getConfigHandlerConfig() != null) ?
               config.getConfigHandlerConfig().getFailureInterval() :
               ReloadDefaults.FAILURE_INTERVAL;
    }

    private long getStoredTimestamp()
    {
        return getPrefs().getLong("EngagementConfigHandlerLAST_UPDATE_TIMESTAMP", 0L);
    }

    // endregion

    // region Actions

    private void saveLastUpdate(long time)
    {
        getPrefs().put("EngagementConfigHandlerLAST_UPDATE_TIMESTAMP", time).commit();
    }

    @VisibleForTesting
    void saveUpdateFailed(boolean failed)
    {
        getPrefs().put("EngagementConfigHandlerLAST_UPDATE_FAILED", failed).commit();
    }

    private void applyReloadDelay()
    {
        // The reload delay comes from the core config. A null core config leaves the stored delay
        // unchanged.
        CoreConfig analyticsConfig = config.getCoreConfig();
        if (analyticsConfig != null)
        {
            long reloadDelay = analyticsConfig.getReloadDelay();
            storage.setReloadDelay(reloadDelay);
        }
    }

    // endregion

    public static class EngageConfigManagerBuilder
    {
        private Context context;

        private ErrorLogger logger;

        private SharedPreferencesManager store;

        private ReloadDelayStorage storage;

        private EngagementApi loader;

        private ConfigListener listener;

        private SdkConfigListener sdkListener;

        private ConfigExpiryChecker expiryChecker;

        public EngageConfigManagerBuilder()
        {
        }

        public EngageConfigManagerBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public EngageConfigManagerBuilder setLogger(ErrorLogger logger)
        {
            this.logger = logger;
            return this;
        }

        public EngageConfigManagerBuilder setStorage(ReloadDelayStorage storage)
        {
            this.storage = storage;
            return this;
        }

        public EngageConfigManagerBuilder setStore(SharedPreferencesManager store)
        {
            this.store = store;
            return this;
        }

        public EngageConfigManagerBuilder setLoader(EngagementApi loader)
        {
            this.loader = loader;
            return this;
        }

        public EngageConfigManagerBuilder setListener(ConfigListener listener)
        {
            this.listener = listener;
            return this;
        }

        public EngageConfigManagerBuilder setExpiryChecker(ConfigExpiryChecker expiryChecker)
        {
            this.expiryChecker = expiryChecker;
            return this;
        }

        public EngageConfigManagerBuilder setSdkListener(SdkConfigListener sdkListener)
        {
            this.sdkListener = sdkListener;
            return this;
        }

        /**
         * Fields that were never set are passed to the manager as null.
         */
        public EngageConfigManager build()
        {
            return new EngageConfigManager(this);
        }
    }

}
