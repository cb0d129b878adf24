package com.nornera.android.core.private_;

import android.content.Context;

/**
 * What a service factory builds its services with: the application context.
 */
public class FactoryConfig
{
    private final Context context;

    private FactoryConfig(Builder builder)
    {
        this.context = builder.context.getApplicationContext();
    }

    public Context getContext()
    {
        return context;
    }

    public static class Builder
    {
        private Context context;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public FactoryConfig build()
        {
            return new FactoryConfig(this);
        }
    }
}
