package com.nornera.android.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.NorneRaService;
import com.nornera.android.private_.ContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays Android's part for the location tests: the app's permissions, a Wi-Fi scan of the given
 * access points and network fixes (LocationManager), and the service's life (started intents
 * reach one NorneRaService, which is destroyed when it stops itself).
 */
public final class LocationRig
{
    public final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<NorneRaService> service;
    private int startId;

    public LocationRig(String... bssids)
    {
        ContextHolder.setContext(app);
        // "" too: the Wi-Fi scan manager registers for the system's scan broadcasts with that
        // permission, which the system sender holds.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, "");
        List<ScanResult> results = new ArrayList<>();
        for (String bssid : bssids)
        {
            results.add(ShadowScanResult.newInstance("net-" + bssid, bssid, "[WPA2]", -50, 2412));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /**
     * Runs the main looper, hands started intents to the service and feeds a network fix until the
     * condition holds (or fails after 10 s).
     */
    public void await(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
            Thread.sleep(20);
        }
    }

    /**
     * Lets the posted work run for half a second.
     */
    public void settle() throws InterruptedException
    {
        for (int i = 0; i < 25; i++)
        {
            step();
            Thread.sleep(20);
        }
    }

    /**
     * Moves the clock on, as the time between continuous updates passes.
     */
    public void advance(Duration duration)
    {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void step()
    {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            start(intent);
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf())
        {
            service.destroy();
            service = null;
        }
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-8.05);
        fix.setLongitude(-34.9);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Hands the intent to the service, creating it first when it is not running.
     */
    public void start(Intent intent)
    {
        if (service == null)
        {
            service = Robolectric.buildService(NorneRaService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    public boolean isServiceRunning()
    {
        return service != null;
    }

    /**
     * Stops the service with its stop action; its threads end with it.
     */
    public void stop() throws Exception
    {
        if (service != null)
        {
            start(new Intent(app, NorneRaService.class).setAction("in.ubee.service.stop"));
            await(() -> service == null);
        }
        shadowOf(app).clearStartedServices();
    }
}
