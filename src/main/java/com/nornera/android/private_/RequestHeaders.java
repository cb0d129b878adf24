package com.nornera.android.private_;

import com.nornera.android.core.communication.util.HttpUtils;

import java.util.HashMap;

/**
 * The headers of requests to the SDK's backend.
 */
public final class RequestHeaders
{
    private RequestHeaders()
    {
    }

    public static HashMap<String, String> defaultHeaders()
    {
        return HttpUtils.getHeaderGroupForJson();
    }

    public static HashMap<String, String> getDefaultHeaders()
    {
        return defaultHeaders();
    }
}
