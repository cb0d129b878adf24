package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.CacheConfig;

/**
 * A request of the newer stack: a URL (GET, or POST once it has a body), headers, body, and
 * optionally its options and retry policy.
 */
public class HttpRequest extends HttpRequestParams
{
    private RetryPolicy retryPolicy;

    public HttpRequest(Context context, String url)
    {
        super(context, url);
    }

    @Override
    public String getMethod()
    {
        String method = super.getMethod();
        return getBody() != null && "GET".equals(method) ? "POST" : method;
    }

    public HttpRequest setOptions(RequestOptions options)
    {
        addHeader("Accept", options.getAccept());
        if (options.isCached())
        {
            setCacheConfig(new CacheConfig(getUrl(), CacheConfig.Type.DEFAULT));
        }
        return this;
    }

    public HttpRequest setRetryPolicy(RetryPolicy retryPolicy)
    {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy()
    {
        return retryPolicy;
    }
}
