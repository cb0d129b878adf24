package com.nornera.android.core.private_;

/**
 * One step of a {@link MigrationManager}: the data version it brings the SDK to, a name for the
 * logs, and the work.
 */
public class Migration
{
    private final int version;

    private final String name;

    private final Runnable task;

    public Migration(int version, String name, Runnable task)
    {
        this.version = version;
        this.name = name;
        this.task = task;
    }

    public int getVersion()
    {
        return version;
    }

    public String getName()
    {
        return name;
    }

    void run()
    {
        task.run();
    }
}
