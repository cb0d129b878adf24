package com.nornera.android.core.data.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.config.CyclicReloader;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.Reloader;
import com.nornera.android.core.config.ReloaderListener;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to control the flow of data transmissions (send to server). It does:
 * <ul>
 * <li> Manage the storage, saving or removing entries from the storage.
 * <li> Send requests to dump the entire storage and upload such data.
 * <li> Ensure only one of these requests are going on at the same time
 * and always from different threads.
 * </ul>
 */
public class DataController implements ReloaderListener
{
    private static final String logTag = LogHelper.getTag(DataController.class);

    private Context                           context;
    private Storage                           storage;
    private Processor                         processor;
    private Requestor<byte[]>                 requestor;
    private Reloader                          reloader;
    private Thread.UncaughtExceptionHandler   exceptionHandler;
    private DataControllerConfig              config;
    private boolean                           intervalActive;
    private AtomicBoolean                     requestInProgress;


    public static class Builder
    {
        private Context                           context;
        private DataControllerConfig              config;
        private Storage                           storage;
        private Processor                         processor;
        private Requestor<byte[]>                 requestor;
        private Thread.UncaughtExceptionHandler   exceptionHandler;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setDataControllerConfig(DataControllerConfig config)
        {
            this.config = config;
            return this;
        }

        public Builder setStorage(Storage storage)
        {
            this.storage = storage;
            return this;
        }

        public Builder setProcessor(Processor processor)
        {
            this.processor = processor;
            return this;
        }

        public Builder setRequestor(Requestor<byte[]> requestor)
        {
            this.requestor = requestor;
            return this;
        }

        public Builder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
        {
            this.exceptionHandler = uncaughtExceptionHandler;
            return this;
        }

        public DataController build()
        {
            // The reloader name is built from the config id, so the id must be non-null as well as
            // the config.
            Validator.notNull(context, "Context");
            Validator.notNull(config, "Data Controller Config");
            Validator.notNull(config.getDataControllerId(), "Id");
            Validator.notNull(storage, "Storage");
            Validator.notNull(processor, "Processor");
            Validator.notNull(requestor, "Requestor");
            Validator.notNull(exceptionHandler, "Uncaught Exception Handler");

            return new DataController(this);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected DataController(Builder builder)
    {
        this.context = builder.context;
        this.config = builder.config;
        this.storage = builder.storage;
        this.processor = builder.processor;
        this.requestor = builder.requestor;
        this.exceptionHandler = builder.exceptionHandler;
        this.intervalActive = false;
        this.requestInProgress = new AtomicBoolean(false);
        // The reloader name is the config id followed by "DataController"; for example, an id of
        // "events" gives "eventsDataController".
        this.reloader = new CyclicReloader(builder.context,
                                            this.config.getTentativeTransmissionsInterval(),
                                            this.config.getDataControllerId() + "DataController",
                                            this);
    }

    /**
     * Enable timed transmission interval based on flag {@link DataControllerConfig#isEnabled()}
     *
     * @param isEnable flag to enable/disable transmission interval
     */
    public void enableTransmissionsInterval(boolean isEnable)
    {
        // Starts only on a change from inactive to active while the config is enabled, and stops
        // only when active, so repeated calls with the same flag do nothing.
        if (!intervalActive && isEnable && config.isEnabled())
        {
            intervalActive = true;
            reloader.start();
        }
        else if (intervalActive && !isEnable)
        {
            intervalActive = false;
            reloader.finish();
        }

        // A disabled config clears stored events whatever isEnable is.
        if (!config.isEnabled())
        {
            storage.clean();
        }
    }

    /**
     * Add event to storage.
     *
     * @param eventId     Identifier of the event to store.
     * @param dataMap     Map with all data fields/values that has to be sent.
     */
    public void addEvent(final int eventId, Map<String, Serializable> dataMap)
    {
        addEvent(eventId, dataMap, false, null);
    }

    /**
     * Add event to storage adapting to
     * a flag to upload storage right away
     *
     * @param eventId     Identifier of the event to store.
     * @param dataMap     Map with all data fields/values that has to be sent.
     * @param uploadNow   Indicates if after insert the storage must upload
     * @param listener    Optional listener of events
     */
    public void addEvent(final int eventId,
                         final Map<String, Serializable> dataMap,
                         final boolean uploadNow,
                         final RequestListener<byte[]> listener)
    {
        // With a disabled config the event is dropped without being stored, and the listener is
        // never called.
        if (!config.isEnabled())
        {
            return;
        }

        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Any insert result other than 1 triggers an upload, as does uploadNow.
                    boolean uploadStorage = storage.insert(eventId, dataMap) != 1 || uploadNow;

                    if (uploadStorage)
                    {
                        uploadStorage(new RequestListener<byte[]>()
                        {
                            public void onUploaded(byte[] response)
                            {
                                // A successful upload, including an empty dump reported as a null
                                // response, clears the storage. A failure only trims it.
                                storage.clean();

                                if (listener != null)
                                {
                                    listener.onRequestFinished(response);
                                }
                            }

                            @Override
                            public void onRequestFailed(NorneRaException e)
                            {
                                storage.trim();
                                if(listener != null)
                                {
                                    listener.onRequestFailed(e);
                                }
                            }

                            @Override
                            public void onRequestFinished(byte[] response)
                            {
                                onUploaded(response);
                            }
                        });
                    }
                    // Without an upload the listener gets a null result once the insert succeeds.
                    // When an upload runs, the result comes only from the upload callbacks.
                    else if (listener != null)
                    {
                        listener.onRequestFinished(null);
                    }
                }
                catch (Throwable e)
                {
                    // Failures on the background thread go to the handler instead of being
                    // rethrown.
                    exceptionHandler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Thread safe method to upload storage
     *
     * @param listener Listener events
     */
    private void uploadStorage(final RequestListener<byte[]> listener)
    {
        // Only one dump may be in flight. If the flag is already set, the request is dropped and
        // its listener is not called. Every path in sendStorageDump must reach the listener, or
        // the flag never resets.
        if (requestInProgress.compareAndSet(false, true))
        {
            sendStorageDump(new RequestListener<byte[]>()
            {
                public void onStorageSent(byte[] response)
                {
                    // The outer listener runs before the flag is cleared, so an upload started
                    // from inside that callback is rejected.
                    listener.onRequestFinished(response);
                    requestInProgress.set(false);
                }

                @Override
                public void onRequestFailed(NorneRaException e)
                {
                    listener.onRequestFailed(e);
                    requestInProgress.set(false);
                }

                @Override
                public void onRequestFinished(byte[] response)
                {
                    onStorageSent(response);
                }
            });
        }
    }

    /**
     * Dumps the storage, processes the data and sends it through the requestor. All in a background thread.
     *
     * @param listener Listener of the events, any parameter to use when needed.
     */
    private void sendStorageDump(@NonNull final RequestListener<byte[]> listener)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The network is checked before dumping, so an offline attempt leaves storage
                    // untouched apart from the trim done by the failure callback.
                    if (!NetworkAccessTools.isNetworkAvailable(context))
                    {
                        listener.onRequestFailed(new NorneRaException("Error: Please check internet connection!"));
                        return;
                    }

                    SparseArray<StorageEntry> dictionary = storage.dump();
                    // An empty or null dump counts as success with a null response.
                    if (dictionary == null || dictionary.size() == 0)
                    {
                        listener.onRequestFinished(null);
                        return;
                    }

                    SerializedData serializedData = processor.process(dictionary);
                    if (serializedData == null)
                    {
                        listener.onRequestFailed(new NorneRaException("Error: Could not process storage dump data!"));
                        return;
                    }

                    // Payloads strictly larger than the WWAN limit need wifi. With a limit of
                    // 1000, a 1500-byte payload fails on mobile data and a 1000-byte one is sent.
                    boolean isBigData = serializedData.getData().length > config.getLimitWWANSize();
                    if (isBigData && !NetworkAccessTools.isConnectedViaWifi(context))
                    {
                        listener.onRequestFailed(new NorneRaException("Error: Data is too big to be sent through mobile networks, try to connect to wifi!"));
                        return;
                    }

                    // The requestor reports the result through the listener, which clears the
                    // in-progress flag.
                    requestor.sendRequestWithData(serializedData, config.getService(), listener);
                }
                catch (Throwable e)
                {
                    // The listener is notified first so the in-progress flag resets, then the
                    // error is forwarded.
                    listener.onRequestFailed(new NorneRaException(e));
                    uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onTimeToReload()
    {
        // Timed uploads clean storage on success and leave it untouched on failure.
        if (intervalActive)
        {
            uploadStorage(new RequestListener<byte[]>()
            {
                public void onReloadSent(byte[] response)
                {
                    storage.clean();
                }

                @Override
                public void onRequestFailed(NorneRaException e)
                {
                }

                @Override
                public void onRequestFinished(byte[] response)
                {
                    onReloadSent(response);
                }
            });
            // If the config reports disabled at a tick, the interval stops, and that call also
            // cleans storage.
            if (!config.isEnabled())
            {
                enableTransmissionsInterval(false);
            }
        }
    }

    @Override
    public void onError(Throwable throwable)
    {
        // Reloader errors are ignored.
        return;
    }

    /**
     * Forward the exception to the uncaught exception handler, if there is one.
     *
     * @param thread The uncaught thread
     * @param ex     The raised exception
     */
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Builder.build requires a handler. This check covers instances made directly through the
        // constructor.
        if (exceptionHandler != null)
        {
            exceptionHandler.uncaughtException(thread, ex);
        }
    }
}
