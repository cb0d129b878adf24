package com.nornera.android.core.private_;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * An analytics section of the remote config: how long events stay cached before upload, how many
 * are kept and for how long, and, with the event filter on, which events are sent and which of
 * them at once.
 */
public class AnalyticsConfig
{
    static final long DEFAULT_CACHE_AGE = TimeUnit.HOURS.toMillis(24);
    static final int DEFAULT_STORAGE_LIMIT = 500;
    static final long DEFAULT_STORAGE_EXPIRATION = TimeUnit.DAYS.toMillis(7);

    private final long cacheAge;
    private final int storageLimit;
    private final long storageExpiration;
    private final boolean eventFilterEnabled;
    private final Set<String> eventFilter;
    private final Set<String> realtimeEvents;
    private final int nonConsentStorageLimit;
    private final long nonConsentStorageExpiration;

    public AnalyticsConfig()
    {
        this(new Builder());
    }

    private AnalyticsConfig(Builder builder)
    {
        cacheAge = builder.cacheAge;
        storageLimit = builder.storageLimit;
        storageExpiration = builder.storageExpiration;
        eventFilterEnabled = builder.eventFilterEnabled;
        eventFilter = Collections.unmodifiableSet(new HashSet<>(builder.eventFilter));
        realtimeEvents = Collections.unmodifiableSet(new HashSet<>(builder.realtimeEvents));
        nonConsentStorageLimit = builder.nonConsentStorageLimit;
        nonConsentStorageExpiration = builder.nonConsentStorageExpiration;
    }

    public long getCacheAge()
    {
        return cacheAge;
    }

    public int getStorageLimit()
    {
        return storageLimit;
    }

    public long getStorageExpiration()
    {
        return storageExpiration;
    }

    public boolean isEventFilterEnabled()
    {
        return eventFilterEnabled;
    }

    /**
     * The names of the events that are sent while the filter is on.
     */
    public Set<String> getEventFilter()
    {
        return eventFilter;
    }

    public boolean isEventEnabled(String name)
    {
        return eventFilter.contains(name);
    }

    public boolean isRealtimeEvent(String name)
    {
        return realtimeEvents.contains(name);
    }

    Set<String> getRealtimeEvents()
    {
        return realtimeEvents;
    }

    /**
     * The storage limits while the user has not given consent.
     */
    public NonConsentSettings getNonConsentSettings()
    {
        return new NonConsentSettings(nonConsentStorageLimit, nonConsentStorageExpiration);
    }

    public Builder toBuilder()
    {
        return new Builder()
                .setCacheAge(cacheAge)
                .setStorageLimit(storageLimit)
                .setStorageExpiration(storageExpiration)
                .setEventFilterEnabled(eventFilterEnabled)
                .setEventFilter(eventFilter)
                .setRealtimeEvents(realtimeEvents)
                .setNonConsentStorage(nonConsentStorageLimit, nonConsentStorageExpiration);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AnalyticsConfig)) return false;
        AnalyticsConfig that = (AnalyticsConfig) o;
        return cacheAge == that.cacheAge
                && storageLimit == that.storageLimit
                && storageExpiration == that.storageExpiration
                && eventFilterEnabled == that.eventFilterEnabled
                && eventFilter.equals(that.eventFilter)
                && realtimeEvents.equals(that.realtimeEvents)
                && nonConsentStorageLimit == that.nonConsentStorageLimit
                && nonConsentStorageExpiration == that.nonConsentStorageExpiration;
    }

    @Override
    public int hashCode()
    {
        int result = Long.valueOf(cacheAge).hashCode();
        result = 31 * result + storageLimit;
        result = 31 * result + Long.valueOf(storageExpiration).hashCode();
        result = 31 * result + (eventFilterEnabled ? 1 : 0);
        result = 31 * result + eventFilter.hashCode();
        result = 31 * result + realtimeEvents.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "AnalyticsConfig{cacheAge=" + cacheAge + ", storageLimit=" + storageLimit
                + ", storageExpiration=" + storageExpiration + ", eventFilterEnabled=" + eventFilterEnabled
                + ", eventFilter=" + eventFilter + ", realtimeEvents=" + realtimeEvents + '}';
    }

    public static class Builder
    {
        private long cacheAge = DEFAULT_CACHE_AGE;
        private int storageLimit = DEFAULT_STORAGE_LIMIT;
        private long storageExpiration = DEFAULT_STORAGE_EXPIRATION;
        private boolean eventFilterEnabled;
        private Set<String> eventFilter = Collections.emptySet();
        private Set<String> realtimeEvents = Collections.emptySet();
        private int nonConsentStorageLimit = DEFAULT_STORAGE_LIMIT;
        private long nonConsentStorageExpiration = DEFAULT_STORAGE_EXPIRATION;

        public Builder setCacheAge(long cacheAge)
        {
            this.cacheAge = cacheAge;
            return this;
        }

        public Builder setStorageLimit(int storageLimit)
        {
            this.storageLimit = storageLimit;
            return this;
        }

        public Builder setStorageExpiration(long storageExpiration)
        {
            this.storageExpiration = storageExpiration;
            return this;
        }

        public Builder setEventFilterEnabled(boolean eventFilterEnabled)
        {
            this.eventFilterEnabled = eventFilterEnabled;
            return this;
        }

        public Builder setEventFilter(Set<String> eventFilter)
        {
            this.eventFilter = eventFilter;
            return this;
        }

        public Builder setRealtimeEvents(Set<String> realtimeEvents)
        {
            this.realtimeEvents = realtimeEvents;
            return this;
        }

        public Builder setNonConsentStorage(int storageLimit, long storageExpiration)
        {
            this.nonConsentStorageLimit = storageLimit;
            this.nonConsentStorageExpiration = storageExpiration;
            return this;
        }

        public AnalyticsConfig build()
        {
            return new AnalyticsConfig(this);
        }
    }
}
