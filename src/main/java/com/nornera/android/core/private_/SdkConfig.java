package com.nornera.android.core.private_;

/**
 * The remote config of an SDK: the timestamp the server gave it and the sections every SDK has.
 * The privacy section is never null (it defaults to enabled); the core and reload sections are
 * null until a config gives them.
 */
public abstract class SdkConfig
{
    protected long timestamp;
    protected PrivacyConfig privacyConfig;
    protected CoreConfig coreConfig;
    protected ConfigHandlerConfig configHandlerConfig;

    protected SdkConfig(Builder<?> builder)
    {
        timestamp = builder.timestamp;
        privacyConfig = builder.privacyConfig != null ? builder.privacyConfig : new PrivacyConfig();
        coreConfig = builder.coreConfig;
        configHandlerConfig = builder.configHandlerConfig;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public PrivacyConfig getPrivacyConfig()
    {
        return privacyConfig;
    }

    public CoreConfig getCoreConfig()
    {
        return coreConfig;
    }

    public ConfigHandlerConfig getConfigHandlerConfig()
    {
        return configHandlerConfig;
    }

    /**
     * A builder of the same kind of config, holding the SDK's own sections of this one.
     */
    public abstract Builder toBaseBuilder();

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SdkConfig)) return false;
        SdkConfig that = (SdkConfig) o;
        return timestamp == that.timestamp
                && equal(privacyConfig, that.privacyConfig)
                && equal(coreConfig, that.coreConfig)
                && equal(configHandlerConfig, that.configHandlerConfig);
    }

    @Override
    public int hashCode()
    {
        int result = Long.valueOf(timestamp).hashCode();
        result = 31 * result + (privacyConfig != null ? privacyConfig.hashCode() : 0);
        result = 31 * result + (coreConfig != null ? coreConfig.hashCode() : 0);
        result = 31 * result + (configHandlerConfig != null ? configHandlerConfig.hashCode() : 0);
        return result;
    }

    private static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public abstract static class Builder<T extends Builder<T>>
    {
        private long timestamp;
        private PrivacyConfig privacyConfig;
        private CoreConfig coreConfig;
        private ConfigHandlerConfig configHandlerConfig;

        public abstract T self();

        public abstract SdkConfig build();

        public T setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return self();
        }

        public T setPrivacyConfig(PrivacyConfig privacyConfig)
        {
            this.privacyConfig = privacyConfig;
            return self();
        }

        public T setCoreConfig(CoreConfig coreConfig)
        {
            this.coreConfig = coreConfig;
            return self();
        }

        public T setConfigHandlerConfig(ConfigHandlerConfig configHandlerConfig)
        {
            this.configHandlerConfig = configHandlerConfig;
            return self();
        }
    }
}
