package com.nornera.android.core.private_;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.nornera.android.core.log.LogHelper;

/**
 * Work a receiver hands on after goAsync(): finish() releases the receiver's pending result, once,
 * when the work is done. A job service passes no pending result but a runnable that finishes its
 * job, run once the same way.
 */
public class BroadcastTask
{
    private static final String TAG = LogHelper.getTag(BroadcastTask.class);

    private final String name;

    private BroadcastReceiver.PendingResult pendingResult;

    private Runnable onFinished;

    public BroadcastTask(Context context, String name, BroadcastReceiver.PendingResult pendingResult,
                         Runnable onFinished)
    {
        this.name = name;
        this.pendingResult = pendingResult;
        this.onFinished = onFinished;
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
        if (onFinished != null)
        {
            onFinished.run();
            onFinished = null;
        }
        LogHelper.logDebug(TAG, name + " finished");
    }
}
