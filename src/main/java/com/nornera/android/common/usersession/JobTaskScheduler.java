package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.CommonReceiverJobService;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.schedulers.TaskInfo;
import com.nornera.android.common.InLocoCommonReceiver;
import com.nornera.android.core.util.Validator;

/**
 * Schedules tasks with proper constraints and extras.
 * Jobs are run by the {@link CommonReceiverJobService}.
 */
public class JobTaskScheduler implements TaskScheduler {

    private static final String LOG_TAG = LogHelper.getTag(JobTaskScheduler.class);

    private final Scheduler taskScheduler;

    /**
     * SdkCore is initialized with the given context before the helper is stored.
     */
    public JobTaskScheduler(Context context, Scheduler taskScheduler) {
        ContextHolder.setContext(context);
        this.taskScheduler = taskScheduler;
    }

    /**
     * Schedules a retry that fits the info in the specification.
     *
     * @param task specification with task info.
     * @return true if it was scheduled.
     */
    @Override
    public boolean scheduleRetryTask(@NonNull RetryTask task) {
        // Below API 26 nothing is scheduled and false is returned, so callers need their own path
        // for older devices.
        if (isJobSchedulerSupported()) {
            // Retry tasks use task type 1 and periodic tasks use 2. Both kinds share one id space
            // with isScheduled and cancel, so ids must not collide.
            TaskInfo schedulerInfo = new TaskInfo.Builder()
                    .jobId(task.getTaskId())
                    .action(task.getAction())
                    .description(task.getDescription())
                    .latency(task.getBackoff())
                    .alarmCode(task.getTaskId())
                    .alarmReceivingClass(InLocoCommonReceiver.class)
                    .jobServiceClass(CommonReceiverJobService.class)
                    .persisted(task.isPersistent())
                    .build();

            // The helper's own result is returned as is.
            return taskScheduler.schedule(schedulerInfo);
        }

        return false;
    }

    /**
     * Schedules a periodic task that fits the info in the specification.
     *
     * @param task specification with task info.
     * @return true if it was scheduled.
     */
    @Override
    public boolean schedulePeriodicTask(@NonNull PeriodicTask2 task) {
        if (isJobSchedulerSupported()) {
            // Flex is boxed into a Long for this builder call, while the period is passed as a
            // primitive.
            TaskInfo schedulerInfo = new TaskInfo.Builder()
                    .jobId(task.getTaskId())
                    .action(task.getAction())
                    .description(task.getDescription())
                    .alarmCode(task.getTaskId())
                    .periodic(true)
                    .interval(task.getPeriod())
                    .flex(Long.valueOf(task.getFlex()))
                    .alarmReceivingClass(InLocoCommonReceiver.class)
                    .jobServiceClass(CommonReceiverJobService.class)
                    .persisted(task.isPersistent())
                    .build();

            // The helper's own result is returned as is.
            return taskScheduler.schedule(schedulerInfo);
        }

        return false;
    }

    /**
     * Checks whether a task is scheduled.
     *
     * @param id the task id.
     * @return true if it was scheduled.
     */
    @Override
    public boolean isScheduled(int id) {
        // Not gated by API level, unlike the schedule methods, so it also queries the helper on
        // older devices.
        return taskScheduler.isTaskScheduled(id);
    }

    /**
     * Cancels a task.
     *
     * @param id the task id.
     */
    @Override
    public void cancel(int id) {
        // Delegates on every API level, including those where nothing could have been scheduled
        // here.
        taskScheduler.cancel(id);

    }

    /**
     * Checks if the job scheduler can be used, which requires API 26 or above.
     *
     * @return true if the job scheduler can be used.
     */
    @VisibleForTesting
    protected boolean isJobSchedulerSupported() {
        // Overridable so tests can force either branch without depending on the device API level.
        return Validator.isAboveOrEqualsAndroid26();
    }
}
