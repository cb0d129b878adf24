package com.nornera.android.core.config;

public interface ReloaderListener {

    /**
     * Called on the scheduler thread; a throw here is routed to onError.
     */
    void onTimeToReload();

    void onError(Throwable t);
}
