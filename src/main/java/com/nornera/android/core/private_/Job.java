package com.nornera.android.core.private_;

/**
 * A piece of work that {@link TaskBuilder} runs. What it throws goes to the task's error handler.
 */
public interface Job
{
    void run() throws Throwable;
}
