/*
 * Fetches remote configuration through a LocationService and passes the parsed result to a
 * registered ConfigListener. Each load sends lastTimestamp to storage.fetchConfig. On success the
 * bytes are parsed with ConfigsSerializer, the parsed timestamp replaces lastTimestamp for the
 * next load, and the listener is told of the change. On failure the listener receives the
 * SendError. Instances can only be made through ConfigsLoaderBuilder, because the constructor is
 * private.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.SendError;

public class ConfigsLoader
{

    public final static String TAG = LogHelper.getTag(ConfigsLoader.class);

    /**
     * Read inside the fetch callback, so the listener set when the callback runs, not when load
     * was called, decides whether the result is parsed at all.
     */
    @VisibleForTesting
    ConfigListener listener;

    private LocationService storage;

    private EventLogger logger;

    /**
     * Timestamp sent with each fetch. It starts at the builder's value, which is 0 if never set,
     * and is replaced only by the timestamp of a config that parses successfully.
     */
    private long lastTimestamp;

    private ConfigsLoader(ConfigsLoaderBuilder builder)
    {
        ContextHolder.setContext(builder.context);
        storage = builder.storage;
        logger = builder.logger;
        lastTimestamp = builder.lastTimestamp;
    }

    public void setListener(ConfigListener listener)
    {
        this.listener = listener;
    }

    public void clearListener()
    {
        this.listener = null;
    }

    public void load()
    {
        storage.fetchConfig(lastTimestamp, new Callback<byte[]>()
        {
            @Override
            public void onSuccess(byte[] data)
            {
                try
                {
                    // With no listener the data is neither parsed nor recorded, so lastTimestamp
                    // keeps its old value and the next load asks with the same timestamp.
                    if (listener != null)
                    {
                        // new String(data) decodes with the platform default charset. A parse
                        // failure throws here, before lastTimestamp changes.
                        JsonSource result = ConfigsSerializer.fromJsonString(new String(data));
                        // Updated before the listener runs, so an exception thrown by
                        // onConfigChanged still leaves the new timestamp in place.
                        lastTimestamp = result.getTimestamp();
                        listener.onConfigChanged(result);
                    }
                }
                catch (Throwable t)
                {
                    // Parse failures and exceptions from the listener are logged here and not
                    // passed back to the storage callback.
                    logger.logErrorWithFlag(TAG, t, SdkModules.REMOTE_CONFIG_MODULE, false);
                }
            }

            @Override
            public void onFailure(SendError error)
            {
                try
                {
                    if (listener != null)
                    {
                        listener.onConfigError(error);
                    }
                }
                catch (Throwable t)
                {
                    logger.logErrorWithFlag(TAG, t, SdkModules.REMOTE_CONFIG_MODULE, false);
                }
            }

        });

    }


    public static class ConfigsLoaderBuilder
    {

        private Context context;

        private LocationService storage;

        private EventLogger logger;

        private long lastTimestamp;

        public ConfigsLoaderBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public ConfigsLoaderBuilder setStorage(LocationService storage)
        {
            this.storage = storage;
            return this;
        }

        public ConfigsLoaderBuilder setLogger(EventLogger logger)
        {
            this.logger = logger;
            return this;
        }


        /**
         * Optional; if it is left unset, the first load fetches with timestamp 0.
         */
        public ConfigsLoaderBuilder setLastTimestamp(long lastTimestamp)
        {
            this.lastTimestamp = lastTimestamp;
            return this;
        }


        public ConfigsLoader build()
        {
            return new ConfigsLoader(this);
        }

    }

}
