/*
 * Polls a RequirementProvider on a background executor every checkIntervalMillis and writes a
 * table of the results to the developer log whenever the list differs from the previous poll. The
 * running flag guards start and stop, so at most one periodic task exists at a time. A poll
 * cancels the task itself once every requirement other than type 7 is satisfied. Table rows come
 * from the RequirementTableFormatter and the title from string resources.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.Cancellable;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.engagement.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiagnosticsMonitor implements DiagnosticsController
{

    /**
     * Read when start schedules the task, so a change affects only later starts; the default is 30
     * seconds.
     */
    @VisibleForTesting
    static long checkIntervalMillis = TimeUnit.SECONDS.toMillis(30L);

    /**
     * Last list seen; it starts empty, so the first non-empty result always differs and gets
     * logged.
     */
    @VisibleForTesting
    List<Requirement> requirements;

    @VisibleForTesting
    AtomicBoolean running;

    private Cancellable task;
    private RequirementTableFormatter formatter;
    private RequirementProvider requirementProvider;

    public DiagnosticsMonitor(Context context, RequirementProvider requirementProvider, RequirementTableFormatter
            formatter)
    {
        ContextHolder.setContext(context);
        this.formatter = formatter;
        this.requirementProvider = requirementProvider;
        this.running = new AtomicBoolean(false);
        this.requirements = new ArrayList<>();
    }

    @Override
    public void start()
    {

        // Only the false-to-true transition schedules a task, so repeated start calls while
        // running do nothing.
        if (running.compareAndSet(false, true))
        {
            task = TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            checkRequirements();
                        }
                    })
                    .withInterval(checkIntervalMillis)
                    .submit();
        }
    }

    public void stop()
    {
        // Cancels only if it was running; the flag is reset first, so a later start can schedule a
        // new task.
        if (running.compareAndSet(true, false))
        {
            task.cancel();
        }
    }

    private void checkRequirements()
    {
        try
        {
            List<Requirement> newRequirements = requirementProvider.getRequirements();

            // Logging happens only on change; for example, wifi turning on flips one element and
            // the whole table is printed again.
            if (!this.requirements.equals(newRequirements))
            {
                this.requirements = newRequirements;
                logRequirements();
            }

            if (allSatisfied())
            {
                stop();
                DevLogger.i("All In Loco Engage requirements satisfied. Stopping diagnostics.");
            }

        } catch (Throwable error)
        {
            // Any failure, including one from the provider or from resources, is logged and
            // swallowed, so the periodic task keeps running and retries on the next interval.
            DevLogger.w("Failed to verify requirements", error);
        }
    }

    private void logRequirements()
    {

        String table = buildTable(requirements);

        if (table != null)
        {
            DevLogger.i(table);
        }
    }

    private String buildTable(List<Requirement> requirements)
    {
        String[][] rows = formatter.format(ContextHolder.getContext(), requirements);

        final String title = ContextHolder.getContext()
                .getResources()
                .getString(R.string.ilm_diagnostic_table_title);

        return TextTable.render(title, rows);
    }

    private boolean allSatisfied()
    {
        boolean allSatisfied = true;

        // An empty list yields true, so a provider returning nothing stops the diagnostics on the
        // first poll. Example: types 1 to 6 true and type 7 false still gives true, and monitoring
        // stops.
        for (Requirement requirement : this.requirements)
        {
            // the user requirement (type 7) is not needed to stop the diagnostics
            if (requirement.getType() != 7)
            {
                allSatisfied = allSatisfied && requirement.isSatisfied();
            }
        }
        return allSatisfied;
    }
}
