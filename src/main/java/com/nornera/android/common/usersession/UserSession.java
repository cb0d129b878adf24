package com.nornera.android.common.usersession;

/**
 * A user session, or a screen session, whose id is the screen's name: an id, when it started and
 * when it was last seen.
 */
public class UserSession
{
    private final String id;

    private final long startTime;

    private long endTime;

    public UserSession(String id, long startTime, long endTime)
    {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getId()
    {
        return id;
    }

    public String getSessionId()
    {
        return id;
    }

    public String getName()
    {
        return id;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
}
