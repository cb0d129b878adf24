package com.nornera.android.core.schedulers.job_scheduler;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.schedulers.TaskInfo;
import com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService;

/**
 * Schedules tasks with the platform JobScheduler (API 26 and up). A task runs in its own job
 * service when it names one, otherwise in {@link JobTriggeredService}, which sends it to its
 * receiver.
 */
@TargetApi(Build.VERSION_CODES.O)
public class JobSchedulerWrapper
{
    public boolean schedule(Context context, TaskInfo taskInfo)
    {
        Class<?> service = taskInfo.getJobServiceClass() != null ? taskInfo.getJobServiceClass() : JobTriggeredService.class;

        PersistableBundle extras = toPersistableBundle(taskInfo.getExtras());
        extras.putString(JobTriggeredService.EXTRA_ACTION, taskInfo.getAction());
        if (taskInfo.getAlarmReceivingClass() != null)
        {
            extras.putString(JobTriggeredService.EXTRA_RECEIVER, taskInfo.getAlarmReceivingClass().getName());
        }
        extras.putLong(Scheduler.EXTRA_ORIGINAL_TIMESTAMP, System.currentTimeMillis() + taskInfo.getLatency());

        JobInfo.Builder builder = new JobInfo.Builder(taskInfo.getJobId(), new ComponentName(context, service))
                .setExtras(extras)
                .setRequiredNetworkType(taskInfo.getNetworkType())
                .setRequiresCharging(taskInfo.requiresCharging())
                .setBackoffCriteria(JobInfo.DEFAULT_INITIAL_BACKOFF_MILLIS, taskInfo.getBackoffPolicy());

        if (taskInfo.isPersisted())
        {
            builder.setPersisted(true);
        }

        if (taskInfo.isPeriodic() && taskInfo.getFlex() > 0)
        {
            builder.setPeriodic(taskInfo.getInterval(), taskInfo.getFlex());
        }
        else if (taskInfo.isPeriodic())
        {
            builder.setPeriodic(taskInfo.getInterval());
        }
        else
        {
            builder.setMinimumLatency(taskInfo.getLatency());
            if (taskInfo.getMaxExecutionDelay() > 0)
            {
                builder.setOverrideDeadline(taskInfo.getMaxExecutionDelay());
            }
        }

        return getJobScheduler(context).schedule(builder.build()) == android.app.job.JobScheduler.RESULT_SUCCESS;
    }

    public void cancel(Context context, int jobId)
    {
        getJobScheduler(context).cancel(jobId);
    }

    public boolean isScheduled(Context context, int jobId)
    {
        return getJobScheduler(context).getPendingJob(jobId) != null;
    }

    private static android.app.job.JobScheduler getJobScheduler(Context context)
    {
        return (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static PersistableBundle toPersistableBundle(Bundle bundle)
    {
        PersistableBundle extras = new PersistableBundle();
        if (bundle != null)
        {
            for (String key : bundle.keySet())
            {
                Object value = bundle.get(key);
                if (value instanceof String)
                {
                    extras.putString(key, (String) value);
                }
                else if (value instanceof Integer)
                {
                    extras.putInt(key, (Integer) value);
                }
                else if (value instanceof Long)
                {
                    extras.putLong(key, (Long) value);
                }
                else if (value instanceof Double)
                {
                    extras.putDouble(key, (Double) value);
                }
                else if (value instanceof Boolean)
                {
                    extras.putBoolean(key, (Boolean) value);
                }
            }
        }
        return extras;
    }
}
