package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of a request_performed_event: what a request overview tells (absent values left
 * out).
 */
public final class RequestMapper
{
    private RequestMapper()
    {
    }

    public static Map<String, Serializable> toMap(RequestOverview overview)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("request_timestamp", overview.getTimestamp());
        put(map, "request_duration", overview.getDuration());
        put(map, "request_url", overview.getRequestUrl());
        put(map, "request_body_size", overview.getRequestBodySize());
        put(map, "response_body_size", overview.getResponseBodySize());
        put(map, "request_error", overview.hasRequestError());
        put(map, "request_error_message", overview.getRequestErrorMessage());
        put(map, "cached", overview.isCached());
        put(map, "content_type", overview.getContentType());
        put(map, "connection_type", overview.getConnectionType());
        put(map, "connection_subtype", overview.getConnectionSubtype());
        return map;
    }

    private static void put(Map<String, Serializable> map, String key, Serializable value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }
}
