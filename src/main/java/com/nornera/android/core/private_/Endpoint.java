package com.nornera.android.core.private_;

import com.nornera.android.core.Environment;

/**
 * One backend path. Its URL is the base-URL setting (Environment.getBaseUrl) followed by the path,
 * built each time it is asked for, so an endpoint made at class load follows a later setting.
 * Each area keeps its paths as static methods of its own endpoint class.
 */
public class Endpoint
{
    private final String path;

    public Endpoint(String path)
    {
        this.path = path;
    }

    public static Endpoint analytics()
    {
        return new Endpoint("analytics");
    }

    public static Endpoint criticalEvents()
    {
        return new Endpoint("events/critical");
    }

    /**
     * The URL of a path under the base URL, e.g. "retails" gives "http://host:port/retails".
     */
    public static String url(String path)
    {
        return Environment.getBaseUrl() + path;
    }

    public String getPath()
    {
        return path;
    }

    public String getUrl()
    {
        return url(path);
    }

    @Override
    public String toString()
    {
        return path;
    }
}
