package com.nornera.android.core.private_;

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

    private StorageParams(Builder builder)
    {
        this.storageLimit = builder.storageLimit;
        this.storageExpiration = builder.storageExpiration;
        this.storageListener = builder.storageListener;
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

    public static class Builder
    {
        private int storageLimit;

        private long storageExpiration;

        private StorageListener storageListener;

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

        public StorageParams build()
        {
            return new StorageParams(this);
        }
    }
}
