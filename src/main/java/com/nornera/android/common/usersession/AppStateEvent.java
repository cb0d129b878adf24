package com.nornera.android.common.usersession;

/**
 * Published when the app goes to the foreground or to the background.
 */
public class AppStateEvent implements Event
{
    private final String state;

    public AppStateEvent(String state)
    {
        this.state = state;
    }

    public String getState()
    {
        return state;
    }
}
