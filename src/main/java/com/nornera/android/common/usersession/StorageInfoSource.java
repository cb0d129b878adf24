package com.nornera.android.common.usersession;

/**
 * The device's storage sizes.
 */
public interface StorageInfoSource
{
    StorageInfo getStorageInfo();
}
