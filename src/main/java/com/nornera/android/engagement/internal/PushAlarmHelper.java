package com.nornera.android.engagement.internal;

import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.schedulers.TaskInfo;
import com.nornera.android.engagement.EngagementReceiverJobService;
import com.nornera.android.engagement.InLocoEngagementReceiver;

import java.util.concurrent.TimeUnit;

/**
 * Wakes the SDK up at InLocoEngagementReceiver (as a job, at EngagementReceiverJobService; action
 * …engagement.9XH4P7RCQ1GUNZB8P4DV) once a day, so the registration is kept fresh and pending
 * analytics are sent, and once more an hour after a registration failed.
 */
public class PushAlarmHelper
{
    static final String ACTION = "com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV";

    static final int PERIODIC_JOB_ID = 813474581;

    static final int RETRY_JOB_ID = 813474582;

    static final long PERIODIC_INTERVAL = TimeUnit.DAYS.toMillis(1);

    static final long RETRY_DELAY = TimeUnit.HOURS.toMillis(1);

    private final Scheduler scheduler;

    public PushAlarmHelper(Scheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    public void schedule()
    {
        if (!scheduler.isTaskScheduled(PERIODIC_JOB_ID))
        {
            scheduler.schedule(task(PERIODIC_JOB_ID).periodic(true).interval(PERIODIC_INTERVAL).build());
        }
    }

    public void cancel()
    {
        scheduler.cancel(PERIODIC_JOB_ID);
        scheduler.cancel(RETRY_JOB_ID);
    }

    public void onConfigUpdated()
    {
        if (scheduler.isTaskScheduled(RETRY_JOB_ID))
        {
            scheduler.cancel(RETRY_JOB_ID);
        }
    }

    public void onConfigUpdateFailed()
    {
        scheduler.schedule(task(RETRY_JOB_ID).latency(RETRY_DELAY).build());
    }

    private static TaskInfo.Builder task(int id)
    {
        return new TaskInfo.Builder()
                .jobId(id)
                .alarmCode(id)
                .action(ACTION)
                .alarmReceivingClass(InLocoEngagementReceiver.class)
                .jobServiceClass(EngagementReceiverJobService.class)
                .networkType(TaskInfo.NETWORK_TYPE_ANY)
                .description("[Engage registration]");
    }
}
