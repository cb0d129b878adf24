package com.nornera.android.core.config.errors;

import com.nornera.android.core.Environment;

/**
 * Configuration errors of the host app, such as a missing required permission. The core cannot
 * work with them, so it stops.
 */
public final class ErrorReporter
{
    private ErrorReporter()
    {
    }

    public static void onConfigurationError()
    {
        Environment.CoreModulesManager.SDK.setInvalid();
    }
}
