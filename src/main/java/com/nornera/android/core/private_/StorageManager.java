package com.nornera.android.core.private_;

import android.content.Context;
import android.util.SparseArray;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.CyclicReloader;
import com.nornera.android.core.config.ReloaderListener;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.local.database.SQLiteDatabaseWrapper;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.NamedThreadFactory;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProviderImpl;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps events in a database (DatabaseStorage, one per endpoint) and uploads them to the endpoint
 * as {"records":[...]} (JSONProcessor, DataRequestor: gzipped JSON POST): at once after a
 * realtime event, and periodically while active. A successful upload deletes what it sent; a
 * failed one keeps it, trimmed to the size limit. Events older than the max age are dropped. All
 * work runs in order on one background thread; what it throws goes to the exception handler.
 */
public class StorageManager
{
    private static final int DEFAULT_MAX_SIZE = 500;

    private static final long MAX_FILE_SIZE = 1024 * 1024;

    private static final long UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis(1);

    private final Context context;

    private final Endpoint endpoint;

    private final StorageParams params;

    private final Thread.UncaughtExceptionHandler exceptionHandler;

    private final String name;

    private final ExecutorService executor;

    private final JSONProcessor processor = new JSONProcessor();

    private final DataRequestor requestor;

    private final CyclicReloader reloader;

    private final DataSink dataSink;

    private final RunnerParams runnerParams;

    private final int databaseVersion;

    private LazyCloseSQLiteOpenHelper helper;

    private DatabaseStorage storage;

    private int maxSize;

    private long maxAge;

    private boolean active;

    private StorageManager(Builder builder)
    {
        this.context = builder.context.getApplicationContext();
        this.endpoint = builder.endpoint;
        this.params = builder.storageParams != null ? builder.storageParams : new StorageParams.Builder().build();
        this.exceptionHandler = builder.exceptionHandler;
        this.name = "NorneRaStorage_" + endpoint.getPath().replace('/', '_');
        this.maxSize = params.getStorageLimit() > 0 ? params.getStorageLimit() : DEFAULT_MAX_SIZE;
        this.maxAge = params.getStorageExpiration();
        this.dataSink = builder.dataSink;
        this.runnerParams = builder.runnerParams;
        this.databaseVersion = builder.mode > 0 ? builder.mode : 1;
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("NorneRa_" + name));
        threadPool.allowCoreThreadTimeOut(true);
        this.executor = threadPool;
        this.requestor = runnerParams != null ? new DataRequestor(context,
                runnerParams.dispatcher != null ? runnerParams.dispatcher : new ErrorHandlerManager(),
                new com.nornera.android.core.communication.interfaces.RequestOverviewListener()
                {
                    @Override
                    public void handleRequestOverview(Context context, RequestOverview overview)
                    {
                        if (runnerParams.requestListener != null)
                        {
                            runnerParams.requestListener.onRequestOverview(context, overview);
                        }
                    }
                }) : new DataRequestor(context, new ErrorHandlerManager());
        long uploadInterval = builder.config != null ? builder.config.getCacheAge() : UPLOAD_INTERVAL;
        this.reloader = new CyclicReloader(context, uploadInterval, name, new ReloaderListener()
        {
            @Override
            public void onTimeToReload()
            {
                submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        upload();
                    }
                });
            }

            @Override
            public void onError(Throwable throwable)
            {
                exceptionHandler.uncaughtException(Thread.currentThread(), throwable);
            }
        });
        openStorage();
        if (builder.consentManager != null)
        {
            final int configuredSize = maxSize;
            final long configuredAge = maxAge;
            builder.consentManager.addConsentListener(new ConsentListener()
            {
                @Override
                public void onConsentChanged(boolean consent)
                {
                    if (consent)
                    {
                        setMaxSize(configuredSize);
                        setMaxAge(configuredAge);
                        apply();
                    }
                }
            });
        }
    }

    /**
     * Keeps only what may be kept while the user has not given consent (the limits come back when
     * consent is given).
     */
    public void applyNonConsentSettings(NonConsentSettings settings)
    {
        setMaxSize(settings.getStorageLimit() > 0 ? settings.getStorageLimit() : DEFAULT_MAX_SIZE);
        setMaxAge(settings.getStorageExpiration());
        apply();
    }

    /**
     * Stores the event; it is sent with the next upload.
     */
    public void enqueue(final Event event)
    {
        submit(new Runnable()
        {
            @Override
            public void run()
            {
                store(event);
            }
        });
    }

    /**
     * Stores the event and uploads the storage at once.
     */
    public void sendRealtime(final Event event)
    {
        submit(new Runnable()
        {
            @Override
            public void run()
            {
                store(event);
                upload();
            }
        });
    }

    /**
     * Uploads what is stored now.
     */
    public void flush()
    {
        submit(new Runnable()
        {
            @Override
            public void run()
            {
                upload();
            }
        });
    }

    /**
     * While active, the storage is uploaded periodically.
     */
    public synchronized void setActive(boolean active)
    {
        if (active && !this.active)
        {
            reloader.start();
        }
        else if (!active && this.active)
        {
            reloader.finish();
        }
        this.active = active;
    }

    /**
     * How many events are kept at most; takes effect on apply().
     */
    public synchronized void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    /**
     * How long events are kept at most, in milliseconds (0: no limit); takes effect on apply().
     */
    public synchronized void setMaxAge(long maxAge)
    {
        this.maxAge = maxAge;
    }

    /**
     * Applies the size and age limits to the storage.
     */
    public void apply()
    {
        submit(new Runnable()
        {
            @Override
            public void run()
            {
                openStorage();
                removeExpired();
                storage.trim();
            }
        });
    }

    private synchronized void openStorage()
    {
        helper = new LazyCloseSQLiteOpenHelper(context, name, null, databaseVersion,
                params.getErrorReporter() != null ? params.getErrorReporter() : exceptionHandler);
        storage = new DatabaseStorage(helper, maxSize, MAX_FILE_SIZE, new TimeProviderImpl(),
                new DatabaseStorage.Listener()
                {
                    @Override
                    public void onOperationPerformed(StorageOperation operation)
                    {
                        if (params.getStorageListener() != null)
                        {
                            params.getStorageListener().onOperation(operation);
                        }
                    }
                });
    }

    private void store(Event event)
    {
        if (params.getEventFilter() != null && !params.getEventFilter().contains(event.getType()))
        {
            return;
        }
        removeExpired();
        storage.insert(0, event.getValues());
    }

    private void upload()
    {
        removeExpired();
        if (runnerParams != null && runnerParams.requestSettings != null && !runnerParams.requestSettings.isEnabled())
        {
            return;
        }
        if (runnerParams != null && runnerParams.networkManager != null ? !runnerParams.networkManager.isAvailable()
                : !NetworkAccessTools.isNetworkAvailable(context))
        {
            return;
        }
        Map<String, Serializable> sinkData = dataSink != null ? dataSink.take() : null;
        if (sinkData != null)
        {
            storage.insert(0, sinkData);
        }
        SparseArray<StorageEntry> dump = storage.dump();
        if (dump == null || dump.size() == 0)
        {
            return;
        }
        try
        {
            SerializedData data = processor.process(dump);
            requestor.sendRequestWithData(data, RestfulMethod.post(endpoint.getUrl()), new RequestListener<byte[]>()
            {
                @Override
                public void onRequestFinished(byte[] response)
                {
                    storage.clean();
                }

                @Override
                public void onRequestFailed(NorneRaException error)
                {
                    storage.trim();
                    if (runnerParams != null && runnerParams.errorHandler != null)
                    {
                        try
                        {
                            runnerParams.errorHandler.onError(error);
                        }
                        catch (Throwable ignored)
                        {
                            // a failing error handler leaves the stored events as they are
                        }
                    }
                }
            });
        }
        catch (IOException e)
        {
            storage.trim();
        }
    }

    /**
     * Deletes the events stored before now minus the max age (DatabaseStorage's "events" table).
     */
    private void removeExpired()
    {
        long age;
        synchronized (this)
        {
            age = maxAge;
        }
        if (age <= 0)
        {
            return;
        }
        SQLiteDatabaseWrapper database = helper.openDatabase();
        if (database != null)
        {
            database.delete("events", "timestamp < ?", new String[]{String.valueOf(System.currentTimeMillis() - age)});
        }
        helper.closeDatabase();
    }

    private void submit(final Runnable work)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    work.run();
                }
                catch (Throwable t)
                {
                    exceptionHandler.uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    public static class Builder
    {
        private Context context;

        private Endpoint endpoint;

        private StorageParams storageParams;

        private Thread.UncaughtExceptionHandler exceptionHandler;

        private AnalyticsConfig config;

        private DataSink dataSink;

        private RunnerParams runnerParams;

        private ConsentManager consentManager;

        private int mode;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setEndpoint(Endpoint endpoint)
        {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setStorageParams(StorageParams storageParams)
        {
            this.storageParams = storageParams;
            return this;
        }

        public Builder setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
        {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        /**
         * Uploads come every cache age of the config (else daily).
         */
        public Builder setConfig(AnalyticsConfig config)
        {
            this.config = config;
            return this;
        }

        public Builder setDataSink(DataSink dataSink)
        {
            this.dataSink = dataSink;
            return this;
        }

        public Builder setRunnerParams(RunnerParams runnerParams)
        {
            this.runnerParams = runnerParams;
            return this;
        }

        public Builder setConsentManager(ConsentManager consentManager)
        {
            this.consentManager = consentManager;
            return this;
        }

        /**
         * The version of the storage's database (LogSettings' mode).
         */
        public Builder setMode(int mode)
        {
            this.mode = mode;
            return this;
        }

        public StorageManager build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(endpoint, "Endpoint");
            Validator.notNull(exceptionHandler, "Exception handler");
            return new StorageManager(this);
        }
    }
}
