package com.nornera.android.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.nornera.android.location.LocationLifecycle;
import com.nornera.android.location.LocationModules;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Reports each battery change the system broadcasts to its listeners while it runs.
 */
public class BatteryMonitor extends BroadcastReceiver implements LocationLifecycle
{
    private final LocationModules modules;
    private final Set<SensorListener> listeners = new CopyOnWriteArraySet<>();
    private boolean registered;

    public BatteryMonitor(LocationModules modules)
    {
        this.modules = modules;
    }

    public void addListener(SensorListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(SensorListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        SensorEvent2 event = new SensorEvent2(scale > 0 ? level * 100 / scale : level, charging);
        for (SensorListener listener : listeners)
        {
            listener.onSensorChanged(event, System.currentTimeMillis());
        }
    }

    @Override
    public synchronized void start()
    {
        if (!registered)
        {
            modules.getAppContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
    }

    @Override
    public synchronized void stop()
    {
        if (registered)
        {
            modules.getAppContext().unregisterReceiver(this);
            registered = false;
        }
        modules.getLifecycle().notifyStopped(this);
    }

    @Override
    public void destroy()
    {
    }
}
