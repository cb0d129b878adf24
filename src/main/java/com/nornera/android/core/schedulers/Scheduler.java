package com.nornera.android.core.schedulers;

/**
 * A task scheduler responsible for schedule any background execution according to the restrictions set.
 * It will handle deciding if execution will be done on alarm or in a job, depending on which api version is available.
 */

public interface Scheduler
{
    /**
     * Extras that the scheduled intent carries when it reaches its receiver: the wall-clock time it
     * was due, in milliseconds, and "alarm" or "job".
     */
    String EXTRA_ORIGINAL_TIMESTAMP = "com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP";

    String EXTRA_TRIGGER_TYPE = "com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE";

    /**
     * Returns whether the task was accepted. The same id is later used to cancel or query it.
     */
    boolean schedule(TaskInfo taskInfo);

    void cancel(int taskId);

    boolean isTaskScheduled(int taskId);

}
