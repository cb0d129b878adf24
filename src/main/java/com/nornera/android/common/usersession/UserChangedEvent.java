package com.nornera.android.common.usersession;

/**
 * Published when the user's id or address changed.
 */
public class UserChangedEvent implements Event
{
    private final UserProfile profile;

    public UserChangedEvent(UserProfile profile)
    {
        this.profile = profile;
    }

    public UserProfile getProfile()
    {
        return profile;
    }
}
