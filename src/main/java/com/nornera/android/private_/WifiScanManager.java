/*
 * Gives wifi scan results to WifiScanListener callers from one background thread, caching the
 * latest scan with its timestamp. A dispatch, direct from requestScan or from the batch buffer fed
 * by scheduleListener, serves the cached scan when it is at most 2 seconds old. Otherwise it
 * starts a scan or reads the current results, and parks the callers in pendingListeners. The
 * receiver registered in start runs processScanResults when results or a disabled-wifi state
 * arrive; that refreshes the cache and sends the scan to addListener subscribers, then to each
 * pending caller. start goes first, since it creates the WifiManager and registers the receiver.
 */
package com.nornera.android.private_;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.nornera.android.location.LocationLifecycle;
import com.nornera.android.location.LocationModules;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WifiScanManager extends BroadcastReceiver
        implements LocationLifecycle,
        Thread.UncaughtExceptionHandler {

    public final static String TAG = LogHelper.getTag(WifiScanManager.class);

    /**
     * At start, results the system already holds are kept only if their timestamp is under 60
     * minutes old.
     */
    private static long CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(60);
    /**
     * Cached scans at most 2 seconds old are reused: a scan at 1,000 ms is served to a dispatch at
     * 3,000 ms but not at 3,001 ms.
     */
    private static long FRESH_WINDOW_MS = TimeUnit.SECONDS.toMillis(2);

    private final BackgroundHandler handler;
    /**
     * Latest results and their timestamp, compared against System.currentTimeMillis; null until a
     * scan has been read.
     */
    private Pair<List<ScanResult2>, Long> lastScan;
    private TimedBatchBuffer<WifiScanListener> batchDispatcher;
    /**
     * True from startScan until the next broadcast, so later dispatches wait on the same scan.
     */
    private boolean scanInProgress;
    /**
     * Set only after the receiver is registered, so stop unregisters only then; start returns
     * early without the wifi-state permission.
     */
    private boolean receiverRegistered;
    /**
     * Callers waiting on the next processScanResults; each gets one delivery, even of a null list,
     * and the set is then cleared.
     */
    private Set<WifiScanListener> pendingListeners;
    /**
     * Subscribers from addListener, which get every processed non-null scan.
     */
    private Set<WifiScanListener> listeners;
    private Context context;
    private LocationModules locationContext;
    /**
     * Created in start and set to null in stop; isWifiScanAvailable treats null as wifi being
     * unavailable.
     */
    public WifiManager wifiManager;

    public WifiScanManager(LocationModules locationContext) {
        this(locationContext, new BackgroundHandler("WifiScanManager"));
        // This constructor owns its handler, so it routes that thread's uncaught exceptions to
        // uncaughtException.
        handler.setExceptionHandler(this);
    }

    @VisibleForTesting
    protected WifiScanManager(LocationModules module, BackgroundHandler handler) {
        locationContext = module;
        context = module.getAppContext().getApplicationContext();
        this.handler = handler;
        batchDispatcher = new TimedBatchBuffer<WifiScanListener>(handler) {
            @Override
            public void flush(List<WifiScanListener> listeners) {
                dispatchScanResults(listeners);
            }
        };
        pendingListeners = new HashSet<>();
        listeners = new HashSet<>();
        scanInProgress = false;
    }

    @Override
    public void start() {
        handler.start();
        handler.execute(new Runnable() {
            @Override
            public void run() {
                // Without permission to read the wifi state nothing is set up, and wifiManager
                // stays null.
                if (!PermissionUtils.canAccessWifiState(context)) {
                    return;
                }

                wifiManager = createWifiManager();

                registerScanReceiver();
                receiverRegistered = true;

                if (isWifiScanAvailable()) {
                    List<ScanResult2> results = readScanResults();
                    Long timestamp = getScanTimestamp(results);

                    // If we do have results, and they're recent, use this scan as the latest result.
                    if (timestamp != null &&
                            CACHE_DURATION_MS > (System.currentTimeMillis() - timestamp)) {
                        // Example: results stamped 20 minutes ago become lastScan; results from 61
                        // minutes ago, or with no timestamp, leave it null.
                        lastScan = new Pair<List<ScanResult2>, Long>(results, timestamp);
                    }
                }
            }
        });
    }

    @VisibleForTesting
    protected WifiManager createWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void addListener(final WifiScanListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
            }
        });
    }

    public void removeListener(final WifiScanListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
                // Also cancelled in the batch buffer, since scheduled listeners are held there
                // rather than in the set.
                batchDispatcher.cancel(listener);
            }
        });
    }

    public void scheduleListener(final WifiScanListener listener, final long delayMs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The buffer later flushes the gathered listeners into dispatchScanResults.
                batchDispatcher.schedule(delayMs, listener);
            }
        });
    }

    /**
     * The listener receives a scan at once and then every interval, until unregistered.
     */
    public void register(WifiScanListener listener, long intervalMs) {
        // The interval is handed to the batch buffer as its delay.
        scheduleListener(listener, intervalMs);
    }

    public void unregister(WifiScanListener listener) {
        removeListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast ends the in-progress flag. A wifi-state change is processed only when the
        // new state is disabled, so pending callers get an answer instead of waiting; a
        // scan-results broadcast carries no wifi-state extra and is processed.
        scanInProgress = false;
        if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE)) {
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) ==
                    WifiManager.WIFI_STATE_DISABLED) {
                processScanResults();
            }
        } else {
            processScanResults();
        }
    }

    public void requestScan(final WifiScanListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When a scan can be started the caller goes through the normal dispatch;
                // otherwise it is parked and answered with whatever can be read now, possibly
                // null.
                if (canStartScan()) {
                    deliverToListener(listener);
                } else {
                    pendingListeners.add(listener);
                    processScanResults();
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        locationContext.getLifecycle().notifyFailure(this);
        Logger.error(TAG, e, SdkState.Module.LOCATION);
    }

    /**
     * The cached pair, or null before any scan has been read.
     */
    public Pair<List<ScanResult2>, Long> getLastScan() {
        return lastScan;
    }

    public boolean isWifiScanAvailable() {
        // Location permission is needed only where PermissionUtils says it is not optional; after
        // that, wifi must also be switched on.
        if (!PermissionUtils.isLocationPermissionOptional() &&
                !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return false;
        }

        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    private boolean canStartScan() {
        // Starting a scan also needs permission to change the wifi state.
        return isWifiScanAvailable() && PermissionUtils.canChangeWifiState(context);
    }

    @Nullable
    private List<ScanResult2> readScanResults() {
        // Null when wifi is unavailable, the wifi-state permission is missing or the system
        // returns no list; an empty list is returned as empty.
        if (isWifiScanAvailable() && PermissionUtils.canAccessWifiState(context)) {
            WifiInfo connection = wifiManager.getConnectionInfo();
            List<ScanResult> results = wifiManager.getScanResults();

            if (results != null) {
                return toScanResults(results, connection);
            }
        }

        return null;
    }

    @VisibleForTesting
    protected static List<ScanResult2> toScanResults(List<ScanResult> nativeResults,
                                                 WifiInfo connection) {

        List<ScanResult2> results = new ArrayList<>();
        for (ScanResult result : nativeResults) {
            ScanResult2 scanResult = new ScanResult2(result);

            // Only the entry whose BSSID equals the connected network's is marked connected; a
            // null connection or BSSID marks none.
            if (connection != null && connection.getBSSID() != null &&
                    connection.getBSSID().equals(result.BSSID)) {
                scanResult.setConnected(true);
            }

            results.add(scanResult);
        }

        return results;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @VisibleForTesting
    protected Long getScanTimestamp(List<ScanResult2> results) {
        Long timestamp = null;
        // Uses the first result's timestamp only; null for a null or empty list or when that first
        // result has none.
        if (results != null &&
                results.size() > 0 &&
                results.get(0).hasTimestamp()) {
            timestamp = results.get(0).getTimestamp();
        }

        return timestamp;
    }

    private void deliverToListener(WifiScanListener listener) {
        dispatchScanResults(Collections.singletonList(listener));
    }

    /**
     * Example with lastScan at 10,000 ms: at 11,500 ms every caller gets it at once. At 13,000 ms
     * with no scan running and scanning allowed, a scan starts and the callers wait. With a scan
     * running they join that wait, and when scanning is not allowed they wait on a read of the
     * current results.
     */
    @VisibleForTesting
    protected void dispatchScanResults(List<WifiScanListener> listeners) {
        long now = System.currentTimeMillis();
        if (lastScan != null && (now - lastScan.second) <= FRESH_WINDOW_MS) {
            for (WifiScanListener listener : listeners) {
                listener.onWifiScan(lastScan.first, lastScan.second);
            }
        } else if (!scanInProgress && canStartScan()){
            scanInProgress = true;
            pendingListeners.addAll(listeners);
            // The outcome arrives through the scan-results broadcast handled in onReceive.
            wifiManager.startScan();
        } else if (scanInProgress) {
            pendingListeners.addAll(listeners);
        } else {
            pendingListeners.addAll(listeners);
            processScanResults();
        }
    }

    private void processScanResults() {
        // Posted rather than run inline, so it runs after the current handler task. A null read
        // still answers pending callers with null, while the cache and subscribers are updated
        // only with a real list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<ScanResult2> scanResults = readScanResults();
                Long timestamp = getScanTimestamp(scanResults);

                if (timestamp == null) {
                    // The scan carries no timestamp; use the current system time instead.
                    timestamp = System.currentTimeMillis();
                }

                if (scanResults != null) {
                    lastScan = new Pair<List<ScanResult2>, Long>(scanResults, timestamp);
                    for (WifiScanListener listener : listeners) {
                        // Pending callers are skipped here because the loop below serves them, so
                        // a caller in both sets gets the scan once.
                        if (!pendingListeners.contains(listener)) {
                            listener.onWifiScan(scanResults, timestamp);
                        }
                    }
                }

                for (WifiScanListener listener : pendingListeners) {
                    listener.onWifiScan(scanResults, timestamp);
                }

                pendingListeners.clear();
            }
        });
    }

    private void registerScanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Broadcasts are delivered on the handler thread, so onReceive runs on the same thread as
        // the posted tasks.
        context.registerReceiver(this, intentFilter, "", handler.getHandler());
    }

    private void unregisterScanReceiver() {
        context.unregisterReceiver(this);
    }

    @Override
    public void stop() {
        // Runs on the handler: quits it, drops both listener sets, unregisters the receiver if
        // start registered it, and clears wifiManager so later availability checks report false.
        handler.execute(new Runnable() {
            @Override
            public void run() {
                handler.quit();
                listeners.clear();
                pendingListeners.clear();
                if (receiverRegistered) {
                    unregisterScanReceiver();
                }
                wifiManager = null;
                locationContext.getLifecycle().notifyStopped(WifiScanManager.this);
            }
        });
    }

    @Override
    public void destroy() {

    }
}
