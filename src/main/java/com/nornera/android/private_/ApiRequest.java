package com.nornera.android.private_;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * A request to the SDK's backend: it asks for JSON (RequestHeaders.defaultHeaders).
 */
public class ApiRequest extends RequestBuilder
{
    public ApiRequest(Context context, String url)
    {
        super(context, url);
        addHeaders(RequestHeaders.defaultHeaders());
    }

    public ApiRequest setJsonBody(JSONObject json) throws UnsupportedEncodingException
    {
        setBody(json);
        addHeader("Content-Type", "application/json");
        return this;
    }
}
