/*
 * Pairs an integer method code with a request URL. The factory methods choose the code, and
 * getMethod turns it back into the verb name. formatUrl and createQuery rewrite the URL in place
 * and return this, so the calls can be chained.
 */
package com.nornera.android.core.communication.util;

/**
 * Wrapper class holding the HTTP method and the URL of a request.
 */
public final class RestfulMethod
{
    /**
     * Only GET and POST are named. PUT and DELETE use the codes 2 and 3 in their factories and in
     * getMethod, and the two places must agree.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    private final int methodType;

    private String url;
    private URIBuilder uriBuilder;

    public RestfulMethod(int methodType, String url)
    {
        this.methodType = methodType;
        this.url = url;
    }

    /**
     * Copies the code and the URL but not the cached builder, so the copy makes its own builder.
     */
    public RestfulMethod(RestfulMethod restfulMethod)
    {
        this.methodType = restfulMethod.methodType;
        this.url = restfulMethod.url;
    }

    public static RestfulMethod get(String url)
    {
        return new RestfulMethod(GET, url);
    }

    public static RestfulMethod post(String url)
    {
        return new RestfulMethod(POST, url);
    }

    public static RestfulMethod put(String url)
    {
        return new RestfulMethod(2, url);
    }

    public static RestfulMethod delete(String url)
    {
        return new RestfulMethod(3, url);
    }

    /**
     * Return the HTTP method type for this request.
     */
    public String getMethod()
    {
        switch (methodType)
        {
            case POST:
                return "POST";
            case 2:
                return "PUT";
            case 3:
                return "DELETE";
            case GET:
            // Any unmatched code, such as 7, gives "GET".
            default:
                return "GET";
        }
    }

    /**
     * Get the Request URL.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Set the Request URL.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    public RestfulMethod formatUrl(Object... args)
    {
        // For example, "/users/%s" with 42 becomes "/users/42". A second call formats the URL that
        // has already been formatted.
        this.url = String.format(this.url, args);
        return this;
    }

    public RestfulMethod createQuery()
    {
        // The builder is made once, from the URL at the first call, so later setUrl or formatUrl
        // changes are replaced by that earlier URL.
        this.url = getUriBuilder().toString();
        return this;
    }

    private URIBuilder getUriBuilder()
    {
        if (uriBuilder == null)
        {
            uriBuilder = new URIBuilder(url);
        }
        return uriBuilder;
    }
}
