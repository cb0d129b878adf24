package com.nornera.android.engagement.user;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * The app's user, known by the id the app gives it.
 */
@ApiAccess
public class EngageUser
{
    private final String userId;

    public EngageUser(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
