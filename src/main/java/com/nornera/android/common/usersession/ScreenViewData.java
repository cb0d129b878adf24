package com.nornera.android.common.usersession;

/**
 * Published when a screen session ended, with the user session it belongs to.
 */
public class ScreenViewData implements Event
{
    private final UserSession screen;

    private final UserSession session;

    public ScreenViewData(UserSession screen, UserSession session)
    {
        this.screen = screen;
        this.session = session;
    }

    public UserSession getScreen()
    {
        return screen;
    }

    public UserSession getSession()
    {
        return session;
    }
}
