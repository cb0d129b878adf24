package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.nornera.android.core.schedulers.TaskInfo;

/**
 * Decides whether a job may run now: its network and charging requirements must hold.
 */
public class JobExecutionPolicy
{
    public boolean canExecute(Context context, Job job)
    {
        return hasNetwork(context, job.getNetworkType()) && (!job.requiresCharging() || isCharging(context));
    }

    private boolean hasNetwork(Context context, int networkType)
    {
        if (networkType == TaskInfo.NETWORK_TYPE_NONE)
        {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        if (network == null || !network.isConnected())
        {
            return false;
        }
        if (networkType == TaskInfo.NETWORK_TYPE_UNMETERED)
        {
            return !manager.isActiveNetworkMetered();
        }
        if (networkType == TaskInfo.NETWORK_TYPE_NOT_ROAMING)
        {
            return !network.isRoaming();
        }
        return true;
    }

    private boolean isCharging(Context context)
    {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
        return plugged != 0;
    }
}
