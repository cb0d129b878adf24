package com.nornera.android.common.usersession;

/**
 * Published when a screen of the app starts (nothing reads its name, so it is not kept).
 */
public class ScreenEvent implements Event
{
    public ScreenEvent(String screenName)
    {
    }
}
