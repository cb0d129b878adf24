package com.nornera.android.engagement.core;

import com.nornera.android.common.core.f;
import com.nornera.android.common.core.h;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class EngageSdkDescriptor implements f
{
    /**
     * One shared instance is created when the class loads, and getInitializer returns that same
     * object on every call.
     */
    private static final c INITIALIZER = new c();

    /**
     * Public so other code can match this descriptor by its name.
     */
    public static final String NAME = "engage";

    private static final String DESCRIPTION = "In Loco Engage SDK";

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    public h getInitializer()
    {
        return INITIALIZER;
    }
}
