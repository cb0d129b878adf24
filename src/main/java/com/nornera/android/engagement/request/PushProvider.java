package com.nornera.android.engagement.request;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * The push service of this device (see PushProviders) and the token it gave the app.
 */
@ApiAccess
public class PushProvider
{
    private final String name;

    private final String token;

    private PushProvider(Builder builder)
    {
        this.name = builder.name;
        this.token = builder.token;
    }

    public String getName()
    {
        return name;
    }

    public String getToken()
    {
        return token;
    }

    @ApiAccess
    public static class Builder
    {
        private String name;

        private String token;

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder setToken(String token)
        {
            this.token = token;
            return this;
        }

        public PushProvider build()
        {
            return new PushProvider(this);
        }
    }
}
