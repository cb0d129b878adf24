/*
 * Collects everything needed to send one HTTP request: the verb and base URL taken from a
 * RestfulMethod, headers, a body, query parameters, a cache configuration and a store-data flag.
 * Most setters return this so calls can be chained. Query parameters from addUrlParam reach the
 * URL only when buildUrl runs. getUrl returns that built URL until setUrl clears it, so buildUrl
 * has to be called after the last setUrl and addUrlParam.
 */
package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.communication.util.URIBuilder;
import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestParams
{
    private String url;

    private String method;

    private byte[] body;

    /**
     * True when the body came from a JSON object or a String, which were encoded as UTF-8, so
     * getBodyAsString gives back the same text; false for raw bytes.
     */
    private boolean bodyReadable;

    private HashMap<String, String> headers;

    private Context context;

    private HashMap<String, Object> urlParams;

    private CacheConfig cacheConfig;

    /**
     * Stays null until buildUrl runs with parameters; setUrl resets it to null.
     */
    private String builtUrl;

    private boolean storeData;

    // Constructors
    public HttpRequestParams(Context context, String url)
    {
        // A bare URL always becomes a GET request.
        this(context, RestfulMethod.get(url));
    }

    public HttpRequestParams(Context context, RestfulMethod restfulMethod)
    {
        Validator.notNull(context, "Context");

        this.context = context;

        this.headers = new HashMap<>();

        // Starting with the disabled config makes isCacheEnabled and isResponseCacheable false
        // until setCacheConfig replaces it.
        this.cacheConfig = CacheConfig.getDisabledConfig();

        this.setUrl(restfulMethod.getUrl());
        this.method = restfulMethod.getMethod();
    }

    // Body
    public byte[] getBody()
    {
        return this.body;
    }

    public HttpRequestParams setBody(JSONObject body) throws UnsupportedEncodingException
    {
        // A null object leaves the body null but still marks it readable; getBodyAsString then
        // returns null.
        this.body = (body != null) ? body.toString().getBytes("UTF-8") : null;

        this.bodyReadable = true;

        return this;
    }

    public HttpRequestParams setBody(String body) throws UnsupportedEncodingException
    {
        this.body = (body != null) ? body.getBytes("UTF-8") : null;

        this.bodyReadable = true;

        return this;
    }

    public HttpRequestParams setBody(byte[] body)
    {
        this.body = body;

        // Raw bytes are marked unreadable even when they hold text.
        this.bodyReadable = false;

        return this;
    }

    public String getUrl()
    {
        return this.builtUrl != null ? this.builtUrl : this.url;
    }

    public String getMethod()
    {
        return this.method;
    }

    public void buildUrl() throws UnsupportedEncodingException, JSONException
    {
        // With no parameters, builtUrl keeps its value, which is null after setUrl, so getUrl
        // falls back to the plain url.
        if (this.urlParams != null)
        {
            this.builtUrl = URIBuilder.appendQueryToUrl(this.url, this.urlParams);
        }
    }

    public HashMap<String, String> getHeaders()
    {
        return headers;
    }

    public HttpRequestParams setHeaders(HashMap<String, String> headers)
    {
        // A null map passed here is tolerated by addHeader, which creates a new one.
        this.headers = headers;

        return this;
    }

    public Context getContext()
    {
        return context;
    }

    public HttpRequestParams setContext(Context context)
    {
        this.context = context;

        return this;
    }

    public HttpRequestParams addUrlParam(String key, String value)
    {
        // Created lazily, so buildUrl can tell that no parameter was ever added.
        if (urlParams == null)
        {
            urlParams = new HashMap<>();
        }

        // A repeated key overwrites the earlier value.
        urlParams.put(key, value);

        return this;
    }

    public CacheConfig getCacheConfig()
    {
        return cacheConfig;
    }

    public boolean isCacheEnabled()
    {
        // Needs both the DEFAULT type and a cache manager; FORCE_UPDATE fails this check.
        return (cacheConfig != null && cacheConfig.getType() == CacheConfig.Type.DEFAULT && cacheConfig.getCacheManager() != null);
    }

    public boolean isResponseCacheable()
    {
        // DEFAULT and FORCE_UPDATE both count here, so FORCE_UPDATE is cacheable even though
        // isCacheEnabled is false for it.
        return (cacheConfig != null && cacheConfig.getType() != CacheConfig.Type.DISABLED);
    }

    public void setCacheConfig(CacheConfig cacheConfig)
    {
        this.cacheConfig = cacheConfig;
    }

    public boolean isBodyReadable()
    {
        return bodyReadable;
    }

    public String getBodyAsString() throws UnsupportedEncodingException
    {
        return this.body != null ? new String(this.body, "UTF-8") : null;
    }

    public void setUrl(String url)
    {
        this.url = url;
        // Dropping the built URL stops getUrl from returning a query built on the old base.
        this.builtUrl = null;
    }

    public void setStoreData(boolean storeData)
    {
        this.storeData = storeData;
    }

    public boolean shouldStoreData()
    {
        return storeData;
    }

    public void addHeader(String key, String value)
    {
        if (headers == null) headers = new HashMap<>();
        headers.put(key, value);
    }
}
