package com.nornera.android.core.communication.responses;

/**
 * The body of a response, its size, and whether it came from the cache.
 */
public class ResponseData
{
    private byte[] bytes;

    private int responseSize;

    private boolean cached;

    public ResponseData()
    {
    }

    public ResponseData(byte[] bytes, int responseSize, boolean cached)
    {
        this.bytes = bytes;
        this.responseSize = responseSize;
        this.cached = cached;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public int getResponseSize()
    {
        return responseSize;
    }

    public void setResponseSize(int responseSize)
    {
        this.responseSize = responseSize;
    }

    public boolean isCached()
    {
        return cached;
    }
}
