package com.nornera.android.common.usersession;

import java.util.List;

/**
 * Which permissions the app declares and holds, as the SDK's jobs need to know them.
 */
public interface DeviceSettings
{
    void subscribe();

    List<String> getManifestPermissions();

    boolean hasLocationAccess();

    boolean hasBackgroundOrPreciseLocation();

    boolean hasBackgroundLocation();

    boolean hasBluetooth();

    boolean hasExternalStorageWrite();

    boolean hasActivityRecognition();

    boolean hasCoarseLocation();

    boolean isWriteStorageDeclared();

    boolean hasWifiStateAccess();

    boolean hasWifiChangeAccess();

    boolean hasBootCompletedAccess();

    boolean isGranted(String permission);

    boolean hasFineLocation();

    boolean hasReadExternalStorage();

    boolean isPermissionGranted(String permission);

    /**
     * Scheduled jobs survive a reboot only for apps allowed to receive BOOT_COMPLETED.
     */
    default boolean canPersistTasks()
    {
        return hasBootCompletedAccess();
    }
}
