/*
 * Declares the checks made before a remote config update: SDK version, authentication id and
 * location module presence, plus a non-throwing availability query for that module.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.RegistrationException;
import com.nornera.android.core.private_.AuthenticationId;
import com.nornera.android.core.private_.SdkException;

public interface ApiValidator
{
    public void validateSdkVersion();

    public void validateAuthenticationId(AuthenticationId authenticationId)
            throws RegistrationException;

    public void ensureLocationModule() throws SdkException;

    public boolean isLocationModuleAvailable();

}
