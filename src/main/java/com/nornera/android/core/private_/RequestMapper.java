package com.nornera.android.core.private_;

import com.nornera.android.core.communication.JSONMapping;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a request-performed record (JSONMapping.RequestOverview); parts the overview
 * lacks are left out.
 */
public class RequestMapper
{
    public static Map<String, Serializable> toMap(RequestOverview overview)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put(JSONMapping.RequestOverview.KEY_TIMESTAMP, overview.getTimestamp());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_SERVICE_URL, overview.getRequestUrl());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_REQUEST_DURATION, overview.getDuration());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_REQUEST_BODY_SIZE, overview.getRequestBodySize());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_RESPONSE_BODY_SIZE, overview.getResponseBodySize());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_CONNECTION_TYPE, overview.getConnectionType());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_CONNECTION_SUBTYPE, overview.getConnectionSubtype());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_CONTENT_TYPE, overview.getContentType());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_REQUEST_ERROR, overview.hasRequestError());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_REQUEST_ERROR_MESSAGE, overview.getRequestErrorMessage());
        putIfNotNull(map, JSONMapping.RequestOverview.KEY_CACHED, overview.isCached());
        return map;
    }

    private static void putIfNotNull(Map<String, Serializable> map, String key, Serializable value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }
}
