package com.nornera.android.core.private_;

/**
 * The core section of the remote config.
 */
public class CoreConfig
{
    private final long reloadDelay;

    private CoreConfig(Builder builder)
    {
        reloadDelay = builder.reloadDelay;
    }

    /**
     * How long a reload waits before it starts, in milliseconds (kept by ReloadDelayStorage).
     */
    public long getReloadDelay()
    {
        return reloadDelay;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof CoreConfig && ((CoreConfig) o).reloadDelay == reloadDelay;
    }

    @Override
    public int hashCode()
    {
        return Long.valueOf(reloadDelay).hashCode();
    }

    @Override
    public String toString()
    {
        return "CoreConfig{reloadDelay=" + reloadDelay + '}';
    }

    public static class Builder
    {
        private long reloadDelay;

        public Builder setReloadDelay(long reloadDelay)
        {
            this.reloadDelay = reloadDelay;
            return this;
        }

        public CoreConfig build()
        {
            return new CoreConfig(this);
        }
    }
}
