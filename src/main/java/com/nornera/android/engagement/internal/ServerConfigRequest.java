package com.nornera.android.engagement.internal;

/**
 * One registration sent to the server: the config and how many registrations this device has
 * sent, this one included.
 */
public class ServerConfigRequest
{
    private final RegisteredConfig config;

    private final int registerCount;

    public ServerConfigRequest(RegisteredConfig config, int registerCount)
    {
        this.config = config;
        this.registerCount = registerCount;
    }

    public RegisteredConfig getConfig()
    {
        return config;
    }

    public int getRegisterCount()
    {
        return registerCount;
    }
}
