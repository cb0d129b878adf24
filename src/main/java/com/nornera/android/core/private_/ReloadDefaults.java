package com.nornera.android.core.private_;

import java.util.concurrent.TimeUnit;

/**
 * The remote config reload intervals used until the config gives its own.
 */
public final class ReloadDefaults
{
    public static final long SUCCESS_INTERVAL = TimeUnit.DAYS.toMillis(1);

    public static final long FAILURE_INTERVAL = TimeUnit.HOURS.toMillis(2);

    private ReloadDefaults()
    {
    }
}
