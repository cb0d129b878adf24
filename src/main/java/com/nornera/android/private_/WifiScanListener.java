/*
 * Receives wifi results with their timestamp, and failures as an exception handler.
 */
package com.nornera.android.private_;

import java.util.List;

public interface WifiScanListener extends Thread.UncaughtExceptionHandler {

    /**
     * The list can be null when no scan could be read.
     */
    void onWifiScan(List<ScanResult2> result, long timestamp);
}
