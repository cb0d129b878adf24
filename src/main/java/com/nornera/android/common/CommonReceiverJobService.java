package com.nornera.android.common;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.support.annotation.RequiresApi;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.JobIntentConverter;

/**
 * Job service that hands scheduled jobs to the common receiver handler on Android O and above.
 */
@ApiAccess
@RequiresApi(26)
public class CommonReceiverJobService extends JobService {

  private CommonActionHandler receiverHandler;

  /**
   * Returning false tells the scheduler the job is done once this returns, so the handler gets a
   * null pending result and has nothing to finish.
   */
  @Override
  public boolean onStartJob(JobParameters params) {
    if (receiverHandler == null) {
      receiverHandler = CommonActionHandler.getInstance();
    }
    this.receiverHandler.handleIntent(this, JobIntentConverter.toIntent(params), null);
    return false;
  }

  /**
   * False means a stopped job is not rescheduled.
   */
  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    return false;
  }
}
