package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.Endpoint;

/**
 * The engagement backend's URLs, built from the base-URL setting.
 */
public final class EngageUrls
{
    private EngageUrls()
    {
    }

    public static String registerUrl()
    {
        return Endpoint.url("engage/register");
    }

    public static String configUrl()
    {
        return Endpoint.url("engage/config");
    }
}
