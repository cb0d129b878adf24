/*
 * Implements the pre-update checks by delegating the SDK version and authentication id checks to
 * Validator, and location availability to LocationSdkChecker, which caches its result after the
 * first check. ensureLocationModule turns an absent location SDK into an SdkException, while
 * isLocationModuleAvailable returns the same answer as a boolean.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.RegistrationException;
import com.nornera.android.core.private_.AuthenticationId;
import com.nornera.android.core.private_.SdkException;
import com.nornera.android.core.util.Validator;

/**
 * Delegates to Validator and to the cached LocationSdkChecker result.
 */
public class DefaultApiValidator implements ApiValidator
{
    @Override
    public void validateSdkVersion()
    {
        Validator.sdkVersion();
    }

    @Override
    public void validateAuthenticationId(AuthenticationId authenticationId) throws RegistrationException
    {
        Validator.authenticationIdAccess(authenticationId);
    }

    /**
     * An SdkException from here reaches callbacks unwrapped through notifyFailure.
     */
    @Override
    public void ensureLocationModule() throws SdkException
    {
        // If the first check hit an exception, the cached false makes this throw on every later
        // call.
        if (!LocationSdkChecker.isLocationSdkAvailable())
        {
            throw new SdkException(
                    "Missing com.nornera.android:android-sdk-location");
        }
    }

    @Override
    public boolean isLocationModuleAvailable()
    {
        return LocationSdkChecker.isLocationSdkAvailable();
    }
}
