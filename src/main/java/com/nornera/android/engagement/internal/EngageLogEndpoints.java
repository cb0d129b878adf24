package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.Endpoint;

/**
 * The engagement analytics upload path.
 */
public final class EngageLogEndpoints
{
    private EngageLogEndpoints()
    {
    }

    public static Endpoint analytics()
    {
        return new Endpoint("engage/analytics");
    }
}
