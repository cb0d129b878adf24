package com.nornera.android.private_;

import android.util.Pair;

import com.nornera.android.location.LocationLifecycle;
import com.nornera.android.location.LocationModules;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Wi-Fi scan of a location request, from the Wi-Fi scan manager: the last scan when it is
 * younger than fine_location_scan_interval and no new scan is forced, else a new scan, waited for at
 * most wifi_scan_timeout (then the last scan, if any).
 */
public class WifiScanner implements LocationLifecycle
{
    private final LocationModules modules;

    public WifiScanner(LocationModules modules)
    {
        this.modules = modules;
    }

    /**
     * The access points seen and the time of the scan, or null. Blocks the calling thread.
     */
    public Pair<List<ScanResult2>, Long> scan(boolean force)
    {
        WifiScanManager manager = modules.getLocationProvider();
        ScanConfig config = ConfigManager.getScanConfig(modules.getAppContext());
        Pair<List<ScanResult2>, Long> lastScan = manager.getLastScan();
        if (!force && lastScan != null
                && System.currentTimeMillis() - lastScan.second <= config.getFineLocationScanInterval())
        {
            return lastScan;
        }

        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Pair<List<ScanResult2>, Long>> scan = new AtomicReference<>();
        manager.requestScan(new WifiScanListener()
        {
            @Override
            public void onWifiScan(List<ScanResult2> result, long timestamp)
            {
                if (result != null)
                {
                    scan.set(new Pair<>(result, timestamp));
                }
                answered.countDown();
            }

            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                answered.countDown();
            }
        });
        try
        {
            answered.await(config.getWifiScanTimeout(), TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return scan.get() != null ? scan.get() : manager.getLastScan();
    }

    public boolean isAvailable()
    {
        return modules.getLocationProvider().isWifiScanAvailable();
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
        modules.getLifecycle().notifyStopped(this);
    }

    @Override
    public void destroy()
    {
    }
}
