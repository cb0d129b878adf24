package com.nornera.android.core.private_;

import java.util.Set;

/**
 * Limits of a StorageManager's storage: how many events it keeps (0: the default) and for how
 * long (0: no limit), and who hears of its trims.
 */
public class StorageParams
{
    /**
     * Told of each trim of the storage.
     */
    public interface StorageListener
    {
        void onOperation(StorageOperation storageOperation);
    }

    private final int storageLimit;

    private final long storageExpiration;

    private final StorageListener storageListener;

    private final Set<String> eventFilter;

    private final ErrorReporter errorReporter;

    private StorageParams(Builder builder)
    {
        this.storageLimit = builder.storageLimit;
        this.storageExpiration = builder.storageExpiration;
        this.storageListener = builder.storageListener;
        this.eventFilter = builder.eventFilter;
        this.errorReporter = builder.errorReporter;
    }

    public int getStorageLimit()
    {
        return storageLimit;
    }

    public long getStorageExpiration()
    {
        return storageExpiration;
    }

    public StorageListener getStorageListener()
    {
        return storageListener;
    }

    /**
     * The event types the storage keeps (null: all).
     */
    public Set<String> getEventFilter()
    {
        return eventFilter;
    }

    /**
     * Takes the failures of the storage's database (null: the StorageManager's handler does).
     */
    public ErrorReporter getErrorReporter()
    {
        return errorReporter;
    }

    public static class Builder
    {
        private int storageLimit;

        private long storageExpiration;

        private StorageListener storageListener;

        private Set<String> eventFilter;

        private ErrorReporter errorReporter;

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

        public Builder setStorageListener(StorageListener storageListener)
        {
            this.storageListener = storageListener;
            return this;
        }

        public Builder setEventFilter(Set<String> eventFilter)
        {
            this.eventFilter = eventFilter;
            return this;
        }

        public Builder setErrorReporter(ErrorReporter errorReporter)
        {
            this.errorReporter = errorReporter;
            return this;
        }

        public StorageParams build()
        {
            return new StorageParams(this);
        }
    }
}
