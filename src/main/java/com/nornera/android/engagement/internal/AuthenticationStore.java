/*
 * Stores an authentication id given as a string and returns it as an AuthenticationId object.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.AuthenticationId;

public interface AuthenticationStore
{
    public void saveAuthenticationId(String authenticationId);

    public AuthenticationId getAuthenticationId();
}
