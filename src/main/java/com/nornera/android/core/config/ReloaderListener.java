package com.nornera.android.core.config;

public interface ReloaderListener {

    /**
     * Called on the scheduler thread; a throw here is routed to onError.
     */
    default void onTimeToReload() {
    }

    /**
     * Called the same way, with the time of this reload (SystemClock.elapsedRealtime).
     */
    default void onReload(long time) {
        onTimeToReload();
    }

    void onError(Throwable t);
}
