package com.nornera.android.core.schedulers.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.nornera.android.core.private_.JobIntentConverter;

/**
 * Runs the jobs that {@link com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper}
 * schedules: each job is sent as a broadcast to the receiver it names, with its action and extras,
 * the time it was due and the trigger type "job".
 */
@TargetApi(Build.VERSION_CODES.O)
public class JobTriggeredService extends JobService
{
    public static final String EXTRA_ACTION = "com.nornera.android.core.schedulers.jobscheduler.EXTRA_ACTION";

    public static final String EXTRA_RECEIVER = "com.nornera.android.core.schedulers.jobscheduler.EXTRA_RECEIVER";

    @Override
    public boolean onStartJob(JobParameters params)
    {
        PersistableBundle extras = params.getExtras();
        String receiver = extras.getString(EXTRA_RECEIVER);
        if (receiver != null)
        {
            Intent intent = JobIntentConverter.toIntent(params);
            intent.setClassName(this, receiver);
            sendBroadcast(intent);
        }
        // The work is handed on, so the job is finished here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        return false;
    }
}
