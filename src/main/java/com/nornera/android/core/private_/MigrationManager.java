package com.nornera.android.core.private_;

import com.nornera.android.core.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs, once per install, the migrations and then the cleanups whose version is above the stored
 * one, in version order, and then stores the manager's version. A step that fails is logged and
 * the others still run.
 */
public class MigrationManager
{
    private static final String TAG = LogHelper.getTag(MigrationManager.class);

    private final int version;

    private final MigrationControlCenter controlCenter;

    private final List<Migration> migrations = new ArrayList<>();

    private final List<Migration> cleanups = new ArrayList<>();

    public MigrationManager(int version, MigrationControlCenter controlCenter)
    {
        this.version = version;
        this.controlCenter = controlCenter;
    }

    public void addMigration(Migration migration)
    {
        migrations.add(migration);
    }

    public void addCleanup(Migration cleanup)
    {
        cleanups.add(cleanup);
    }

    public void execute()
    {
        int current = controlCenter.getVersion();
        if (current >= version)
        {
            return;
        }
        run(migrations, current);
        run(cleanups, current);
        controlCenter.setVersion(version);
    }

    private void run(List<Migration> steps, int current)
    {
        List<Migration> ordered = new ArrayList<>(steps);
        Collections.sort(ordered, new Comparator<Migration>()
        {
            @Override
            public int compare(Migration a, Migration b)
            {
                return a.getVersion() < b.getVersion() ? -1 : (a.getVersion() == b.getVersion() ? 0 : 1);
            }
        });
        for (Migration step : ordered)
        {
            if (step.getVersion() > current && step.getVersion() <= version)
            {
                try
                {
                    step.run();
                }
                catch (Throwable error)
                {
                    LogHelper.logError(TAG, "Migration failed: " + step.getName(), error);
                }
            }
        }
    }
}
