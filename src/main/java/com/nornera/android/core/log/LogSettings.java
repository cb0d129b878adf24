package com.nornera.android.core.log;

import com.nornera.android.core.private_.Endpoint;

/**
 * Where a log is kept and sent: its storage and log names, its mode and its upload endpoint.
 */
public class LogSettings
{
    private final String storageName;

    private final String logName;

    private final int mode;

    private final Endpoint endpoint;

    private LogSettings(Builder builder)
    {
        this.storageName = builder.storageName;
        this.logName = builder.logName;
        this.mode = builder.mode;
        this.endpoint = builder.endpoint;
    }

    public String getStorageName()
    {
        return storageName;
    }

    public String getLogName()
    {
        return logName;
    }

    public int getMode()
    {
        return mode;
    }

    public Endpoint getEndpoint()
    {
        return endpoint;
    }

    public static class Builder
    {
        private String storageName;

        private String logName;

        private int mode;

        private Endpoint endpoint;

        public Builder setStorageName(String storageName)
        {
            this.storageName = storageName;
            return this;
        }

        public Builder setLogName(String logName)
        {
            this.logName = logName;
            return this;
        }

        public Builder setMode(int mode)
        {
            this.mode = mode;
            return this;
        }

        public Builder setEndpoint(Endpoint endpoint)
        {
            this.endpoint = endpoint;
            return this;
        }

        public LogSettings build()
        {
            return new LogSettings(this);
        }
    }
}
