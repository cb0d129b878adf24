/*
 * Keeps the Engage authentication id in memory, loaded from storage under the key
 * "EngagementAuthenticationId" when the store is constructed. Saving writes through the held
 * object, and loadAuthenticationId replaces that object with a fresh load and returns it.
 */
package com.nornera.android.engagement.internal;

import android.content.Context;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.private_.AuthenticationId;

public class PreferencesAuthenticationStore implements AuthenticationStore
{
    private AuthenticationId authenticationId;

    public PreferencesAuthenticationStore(Context context)
    {
        ContextHolder.setContext(context);

        loadAuthenticationId();
    }

    @Override
    public void saveAuthenticationId(String authenticationId)
    {
        this.authenticationId.save(ContextHolder.getContext(), authenticationId);
    }

    @Override
    public AuthenticationId getAuthenticationId()
    {
        return authenticationId;
    }

    public AuthenticationId loadAuthenticationId()
    {
        authenticationId = AuthenticationId.Factory.load(ContextHolder.getContext(), "EngagementAuthenticationId");
        return authenticationId;
    }
}
