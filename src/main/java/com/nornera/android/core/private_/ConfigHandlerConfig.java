package com.nornera.android.core.private_;

/**
 * The reload section of the remote config: how long after a successful or a failed reload the
 * next one comes.
 */
public class ConfigHandlerConfig
{
    private final long successInterval;
    private final long failureInterval;

    public ConfigHandlerConfig(long successInterval, long failureInterval)
    {
        this.successInterval = successInterval;
        this.failureInterval = failureInterval;
    }

    public long getSuccessInterval()
    {
        return successInterval;
    }

    public long getFailureInterval()
    {
        return failureInterval;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ConfigHandlerConfig)) return false;
        ConfigHandlerConfig that = (ConfigHandlerConfig) o;
        return successInterval == that.successInterval && failureInterval == that.failureInterval;
    }

    @Override
    public int hashCode()
    {
        return 31 * Long.valueOf(successInterval).hashCode() + Long.valueOf(failureInterval).hashCode();
    }

    @Override
    public String toString()
    {
        return "ConfigHandlerConfig{successInterval=" + successInterval + ", failureInterval=" + failureInterval + '}';
    }
}
