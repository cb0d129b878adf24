package com.nornera.android.core.private_;

/**
 * How many events a storage keeps, and for how long, while the user has not given consent.
 */
public class NonConsentSettings
{
    private final int storageLimit;

    private final long storageExpiration;

    public NonConsentSettings(int storageLimit, long storageExpiration)
    {
        this.storageLimit = storageLimit;
        this.storageExpiration = storageExpiration;
    }

    public int getStorageLimit()
    {
        return storageLimit;
    }

    public long getStorageExpiration()
    {
        return storageExpiration;
    }
}
