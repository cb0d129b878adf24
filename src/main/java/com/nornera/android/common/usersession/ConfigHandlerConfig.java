/*
 * Holds two durations in milliseconds, a self-update period and a backoff period, and each falls
 * back to a class-wide default when not given.
 */
package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

public class ConfigHandlerConfig
{
    /**
     * One day, 86,400,000 ms; it is not final, so reassigning it changes the value only for
     * configs constructed afterwards.
     */
    public static long defaultSelfUpdateTime = TimeUnit.DAYS.toMillis(1L);
    /**
     * Two hours, 7,200,000 ms.
     */
    public static final long defaultBackoffTime = TimeUnit.HOURS.toMillis(2L);
    private long selfUpdateTime; //in millis
    private long backoffTime;

    public ConfigHandlerConfig(Long selfUpdateTime, Long backoffTime)
    {
        // A null argument selects the default, so new ConfigHandlerConfig(null, 5000L) gives
        // 86,400,000 and 5,000.
        this.selfUpdateTime = selfUpdateTime != null ? selfUpdateTime : defaultSelfUpdateTime;
        this.backoffTime = backoffTime != null ? backoffTime : defaultBackoffTime;
    }

    public ConfigHandlerConfig()
    {
        this.selfUpdateTime = defaultSelfUpdateTime;
        this.backoffTime = defaultBackoffTime;
    }

    public long getSelfUpdateTime()
    {
        return selfUpdateTime;
    }

    public long getBackoffTime()
    {
        return backoffTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass with the same two values also compares
        // equal.
        if (!(o instanceof ConfigHandlerConfig)) return false;

        ConfigHandlerConfig config = (ConfigHandlerConfig) o;

        if (selfUpdateTime != config.selfUpdateTime) return false;
        return backoffTime == config.backoffTime;
    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int by XORing its high and low 32 bits.
        int result = (int) (selfUpdateTime ^ (selfUpdateTime >>> 32));
        result = 31 * result + (int) (backoffTime ^ (backoffTime >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "ConfigHandlerConfig{" +
                "selfUpdateTime=" + selfUpdateTime +
                ", backoffTime=" + backoffTime +
                '}';
    }
}
