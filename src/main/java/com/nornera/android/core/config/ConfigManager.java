/*
 * Runs one configuration handler on a persisted daily schedule. When a CyclicReloader fires, work
 * moves to a background thread: the handler builds request data, DataRequestor sends it to the
 * endpoint, and the response goes back to the handler. Request failures go to the caller's
 * listener, and schedule errors go to the handler. An instance holds only one schedule until
 * reset() clears it.
 */
package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.ThreadPool;

public class ConfigManager {

    private static final String TAG = LogHelper.getTag(ConfigManager.class);
    private DataRequestor requestor;
    /**
     * Non-null while a schedule exists; start() refuses to create a second one, and reset() nulls
     * it so start() can run again.
     */
    private Reloader reloader;

    public ConfigManager(Context context, ErrorHandlerManager errorHandlerManager, RequestOverviewListener requestOverviewListener) {
        this.requestor = new DataRequestor(context, errorHandlerManager, requestOverviewListener);
    }

    public ConfigManager(DataRequestor requestor) {
        this.requestor = requestor;
    }

    /**
     * Returns false without touching the existing schedule if one is already set up. The listener
     * may be null, in which case request failures are not forwarded.
     */
    public boolean start(final Context context, final RestfulMethod endpoint, final ConfigHandler configHandler, final RequestListener<ConfigurationModel> listener) {

        if (reloader != null) {
            return false;
        }

        // The period starts at ConfigurationModel's one-day default, and the handler's unique name
        // keys the stored last-reload time, so a new instance continues from that time.
        reloader = new CyclicReloader(context, ConfigurationModel.DEFAULT_SELF_UPDATE_TIME, configHandler.getUniqueName(), new ReloaderListener() {
            @Override
            public void onTimeToReload() {
                ThreadPool.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final SerializedData data = configHandler.generateRequestData(context, listener);
                        requestor.sendRequestWithData(data, endpoint, new RequestListener<byte[]>() {
                            @Override
                            public void onRequestFinished(byte[] response) {
                                handleResponse(response);
                            }

                            public void handleResponse(byte[] response) {
                                configHandler.processReceivedData(context, response, listener);
                            }

                            @Override
                            public void onRequestFailed(NorneRaException e) {
                                // With a null listener a failed request is reported nowhere.
                                if (listener != null) {
                                    listener.onRequestFailed(e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                configHandler.onError(t, listener);
            }
        });
        reloader.start();

        return true;
    }

    public void reset() {
        if (reloader != null) {
            reloader.finish();
            reloader = null;
        }
    }
}
