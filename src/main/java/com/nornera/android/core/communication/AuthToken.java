package com.nornera.android.core.communication;

import com.nornera.android.core.Environment;
import com.nornera.android.core.private_.AppToken;

import java.io.Serializable;

/**
 * An app's credentials for the backend: its id (the app id) and, where the service needs one, a
 * secret. Passed between components as a Serializable extra.
 */
public class AuthToken implements AppToken, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String id;

    private final String secret;

    public AuthToken(String id, String secret)
    {
        this.id = id;
        this.secret = secret;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getSecret()
    {
        return secret;
    }

    public String getAppId()
    {
        return id;
    }

    /**
     * The id the backend knows this app by in the data it is sent.
     */
    public String getIdentifier()
    {
        return id;
    }

    /**
     * The backend these credentials are for: the SDK's one base URL.
     */
    public String getBaseUrl()
    {
        return Environment.getBaseUrl();
    }
}
