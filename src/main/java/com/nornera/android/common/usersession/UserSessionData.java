package com.nornera.android.common.usersession;

/**
 * Published when a user session ended.
 */
public class UserSessionData implements Event
{
    private final UserSession session;

    public UserSessionData(UserSession session)
    {
        this.session = session;
    }

    public UserSession getSession()
    {
        return session;
    }
}
