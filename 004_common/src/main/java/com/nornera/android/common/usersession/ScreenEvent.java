package com.nornera.android.common.usersession;

/**
 * Published when a screen of the app starts.
 */
public class ScreenEvent implements Event
{
    private final String screenName;

    public ScreenEvent(String screenName)
    {
        this.screenName = screenName;
    }

    public String getScreenName()
    {
        return screenName;
    }
}
