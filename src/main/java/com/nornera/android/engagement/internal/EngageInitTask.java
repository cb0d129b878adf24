package com.nornera.android.engagement.internal;

import android.content.Context;

import com.nornera.android.core.private_.CoreConfig;
import com.nornera.android.engagement.InLocoEngagementOptions;

/**
 * What EngageServices is built from: the application context, the options and what the start
 * hands the core (error log, error params, consent at start).
 */
public class EngageInitTask
{
    private final Context context;

    private final InLocoEngagementOptions options;

    private final CoreConfig coreConfig;

    public EngageInitTask(Context context, InLocoEngagementOptions options, CoreConfig coreConfig)
    {
        this.context = context.getApplicationContext();
        this.options = options;
        this.coreConfig = coreConfig;
    }

    public Context getContext()
    {
        return context;
    }

    public InLocoEngagementOptions getOptions()
    {
        return options;
    }

    public CoreConfig getCoreConfig()
    {
        return coreConfig;
    }
}
