package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.schedulers.Scheduler;

/**
 * Receives the alarms that {@link AlarmHelper} sets and hands each on to the receiver it names,
 * with the time the alarm was due and the trigger type "alarm".
 */
public class AlarmHelperReceiver extends BroadcastReceiver
{
    static final String EXTRA_RECEIVER = "com.nornera.android.core.schedulers.alarm.EXTRA_RECEIVER";

    static final String EXTRA_INTERVAL = "com.nornera.android.core.schedulers.alarm.EXTRA_INTERVAL";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String receiver = intent.getStringExtra(EXTRA_RECEIVER);
        if (receiver == null)
        {
            return;
        }

        Intent forward = new Intent(intent);
        forward.setClassName(context, receiver);
        forward.removeExtra(EXTRA_RECEIVER);
        forward.removeExtra(EXTRA_INTERVAL);
        forward.putExtra(Scheduler.EXTRA_TRIGGER_TYPE, "alarm");

        // A repeating alarm is next due one interval after this one.
        SharedPreferencesManager.Entry triggerTimes = getTriggerTimes(context);
        long dueTime = triggerTimes.getLong(intent.getAction(), 0);
        if (dueTime > 0)
        {
            forward.putExtra(Scheduler.EXTRA_ORIGINAL_TIMESTAMP, dueTime);
            long interval = intent.getLongExtra(EXTRA_INTERVAL, 0);
            if (interval > 0)
            {
                triggerTimes.put(intent.getAction(), dueTime + interval).commit();
            }
        }

        context.sendBroadcast(forward);
    }

    static SharedPreferencesManager.Entry getTriggerTimes(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(AlarmHelper.class.getName());
    }
}
