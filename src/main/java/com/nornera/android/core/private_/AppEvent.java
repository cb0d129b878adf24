package com.nornera.android.core.private_;

/**
 * One action of the app as the lifecycle monitor follows it: an activity, named by its class.
 */
public class AppEvent
{
    private final String id;

    public AppEvent(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
