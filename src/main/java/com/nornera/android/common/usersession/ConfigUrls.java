package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.Endpoint;

/**
 * The common module's remote-config URL, built from the base-URL setting.
 */
public final class ConfigUrls
{
    private ConfigUrls()
    {
    }

    public static String getConfigUrl()
    {
        return Endpoint.url("config");
    }
}
