package com.nornera.android.core.private_;

/**
 * How a request is answered: images accept any content and come from the requests' disk cache
 * when it has them.
 */
public class RequestOptions
{
    private final boolean cached;

    private final String accept;

    private RequestOptions(boolean cached, String accept)
    {
        this.cached = cached;
        this.accept = accept;
    }

    public static RequestOptions forImages()
    {
        return new RequestOptions(true, "*/*");
    }

    public boolean isCached()
    {
        return cached;
    }

    public String getAccept()
    {
        return accept;
    }
}
