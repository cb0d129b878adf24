package com.nornera.android.private_;

import android.location.Location;

import com.nornera.android.location.LocationLifecycle;
import com.nornera.android.location.LocationModules;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The device fix of a location request: asks the GPS scan manager, which answers with the best last
 * known fix or, when that is stale, the next one GPS or the network gives, and waits for it at most
 * gps_scan_timeout. Needs no start of its own.
 */
public class GpsProvider implements LocationLifecycle
{
    private final LocationModules modules;

    public GpsProvider(LocationModules modules)
    {
        this.modules = modules;
    }

    /**
     * The fix, or null when none came in time. Blocks the calling thread.
     */
    public Location getLocation()
    {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Location> fix = new AtomicReference<>();
        modules.getSensorManager().notifyListener(new TimedLocationListener()
        {
            @Override
            public void onLocation(Location location, long timestamp)
            {
                fix.set(location);
                answered.countDown();
            }
        });
        try
        {
            answered.await(ConfigManager.getScanConfig(modules.getAppContext()).getGpsScanTimeout(), TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return fix.get();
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
