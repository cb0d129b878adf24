/*
 * Routes each scheduling request either to the job scheduler wrapper or to the alarm helper,
 * deciding the path again on every call through shouldUseJobScheduler. The constructor stores the
 * context in ContextHolder, and every later path reads it back from there, so the object must be
 * built before any call. On the alarm path a TaskInfo is turned into an AlarmInfo and keyed by its
 * alarm code; on the job path the whole TaskInfo goes on with the held context.
 */
package com.nornera.android.core.schedulers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;
import com.nornera.android.core.util.Validator;

public class SchedulerImpl implements Scheduler
{

    private JobSchedulerWrapper jobSchedulerWrapper;

    private AlarmHelper alarmHelper;

    public SchedulerImpl(@NonNull Context context,
                         @NonNull JobSchedulerWrapper jobSchedulerWrapper,
                         @NonNull AlarmHelper alarmHelper)
    {
        ContextHolder.setContext(context);
        this.jobSchedulerWrapper = jobSchedulerWrapper;
        this.alarmHelper = alarmHelper;
    }

    @Override
    public boolean schedule(TaskInfo taskInfo)
    {
        if (shouldUseJobScheduler()) {
            return scheduleJob(taskInfo);
        } else {
            return scheduleAlarm(taskInfo);
        }
    }

    /**
     * The single id is treated as a job id on the job path and as an alarm code on the alarm path,
     * so callers must pass whichever id matches the path in use.
     */
    @Override
    public void cancel(int jobId)
    {
        if (shouldUseJobScheduler()) {
            cancelJob(jobId);
        } else {
            cancelAlarm(jobId);
        }
    }

    @Override
    public boolean isTaskScheduled(int jobId)
    {
        if (shouldUseJobScheduler()) {
            return isJobScheduled(jobId);
        } else {
            return isAlarmScheduled(jobId);
        }
    }

    private boolean scheduleAlarm(TaskInfo taskInfo)
    {
        AlarmInfo alarmInfo = AlarmInfo.fromTaskInfo(taskInfo);
        return alarmHelper.enableAlarm(taskInfo.getAlarmCode(), alarmInfo);
    }

    private void cancelAlarm(int alarmId)
    {
        alarmHelper.disableAlarm(alarmId);
    }

    private boolean isAlarmScheduled(int alarmId)
    {
        return alarmHelper.isAlarmActivated(alarmId);
    }

    private boolean scheduleJob(TaskInfo taskInfo)
    {
        return jobSchedulerWrapper.schedule(ContextHolder.getContext(), taskInfo);
    }

    private void cancelJob(int jobId)
    {
        jobSchedulerWrapper.cancel(ContextHolder.getContext(), jobId);
    }

    private boolean isJobScheduled(int jobId)
    {
        return jobSchedulerWrapper.isScheduled(ContextHolder.getContext(), jobId);
    }

    @VisibleForTesting
    boolean shouldUseJobScheduler()
    {
        // Both checks must pass: Validator must accept the app's target for N_MR1, and the device
        // must run a newer release, so a device on API 25 always takes the alarm path.
        return Validator.targetsAboveVersion(ContextHolder.getContext(), Build.VERSION_CODES.N_MR1) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }
}
