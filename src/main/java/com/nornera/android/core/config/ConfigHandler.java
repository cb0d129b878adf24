/*
 * Contract for one remote configuration source, driven by ConfigManager: each scheduled reload
 * asks it for request data and hands it the response bytes, and errors from the schedule reach
 * onError.
 */
package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.data.remote.SerializedData;

public interface ConfigHandler extends RequestOverviewListener {

    boolean start(RequestListener<ConfigurationModel> listener);

    void reset();

    SerializedData generateRequestData(Context context, RequestListener<ConfigurationModel> listener);

    /*
     * The processing that has to be done with the response of the requestor
     */
    void processReceivedData(Context context, byte[] response, RequestListener<ConfigurationModel> listener);

    void onError(Throwable t, RequestListener<ConfigurationModel> listener);

    /**
     * ConfigManager prefixes this to the preference key holding the last reload time, so each
     * handler needs its own name.
     */
    String getUniqueName();
}
