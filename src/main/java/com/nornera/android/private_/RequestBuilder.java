package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;

import java.util.Map;

/**
 * The request a RequestTask sends: its URL (GET, or POST once it has a body), parameters, headers,
 * body and cache option.
 */
public class RequestBuilder extends HttpRequestParams
{
    public RequestBuilder(Context context, String url)
    {
        super(context, url);
    }

    /**
     * A GET with a body is sent as a POST.
     */
    @Override
    public String getMethod()
    {
        String method = super.getMethod();
        return getBody() != null && "GET".equals(method) ? "POST" : method;
    }

    public RequestBuilder addParameter(String key, String value)
    {
        addUrlParam(key, value);
        return this;
    }

    public RequestBuilder addHeaders(Map<String, String> headers)
    {
        for (Map.Entry<String, String> header : headers.entrySet())
        {
            addHeader(header.getKey(), header.getValue());
        }
        return this;
    }

    public RequestBuilder setCacheOption(CacheOption cacheOption)
    {
        setCacheConfig(cacheOption);
        return this;
    }
}
