package com.nornera.android.core.private_;

/**
 * The app's credentials for a service: an id and a secret.
 */
public interface AppToken
{
    String getId();

    String getSecret();
}
