/*
 * Hands each scheduled job to the engagement intent handler on API 26 and up, converting the job's
 * parameters back into an intent first.
 */
package com.nornera.android.engagement;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.support.annotation.RequiresApi;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.JobIntentConverter;

@RequiresApi(26)
@ApiAccess
public class EngagementReceiverJobService extends JobService
{

    private EngagementIntentHandler receiverHandler;

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        // The handler is created on first use and then reused for every later job this service
        // instance runs.
        if (receiverHandler == null) receiverHandler = EngagementIntentHandler.create();
        receiverHandler.handleIntent(EngagementReceiverJobService.this, JobIntentConverter.toIntent(jobParameters));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        return false;
    }
}
