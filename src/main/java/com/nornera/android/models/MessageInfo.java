package com.nornera.android.models;

import java.io.Serializable;

/**
 * How one source took part in a location: the service, the location computation, the Wi-Fi scan or
 * the GPS fix; whether it was available, whether it succeeded, and when.
 */
public class MessageInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum MessageSource
    {
        UBEE_SERVICE, UBEE_LOCATION, WIFI, GPS
    }

    private final MessageSource source;
    private boolean successful;
    private boolean available;
    private long timestamp;

    public MessageInfo(MessageSource source)
    {
        this.source = source;
    }

    public MessageSource getSource()
    {
        return source;
    }

    public boolean isSuccessful()
    {
        return successful;
    }

    public void setSuccessful(boolean successful)
    {
        this.successful = successful;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
