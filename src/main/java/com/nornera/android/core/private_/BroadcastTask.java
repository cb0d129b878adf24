package com.nornera.android.core.private_;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.nornera.android.core.log.LogHelper;

/**
 * Work a receiver hands on after goAsync(): finish() releases the receiver's pending result, once,
 * when the work is done. A job service passes no pending result.
 */
public class BroadcastTask
{
    private static final String TAG = LogHelper.getTag(BroadcastTask.class);

    private final String name;

    private BroadcastReceiver.PendingResult pendingResult;

    public BroadcastTask(Context context, String name, BroadcastReceiver.PendingResult pendingResult)
    {
        this.name = name;
        this.pendingResult = pendingResult;
    }

    public void start()
    {
        LogHelper.logDebug(TAG, name + " started");
    }

    public synchronized void finish()
    {
        if (pendingResult != null)
        {
            pendingResult.finish();
            pendingResult = null;
        }
        LogHelper.logDebug(TAG, name + " finished");
    }
}
