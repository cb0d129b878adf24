package com.nornera.android.common.usersession;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nornera.android.core.data.local.SharedPreferencesManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Tells how this install began, once per process: a fresh install, data restored from a backup
 * (the preferences came back, but the marker in the no-backup directory did not), an app upgrade,
 * or none of these. The preferences keep when the SDK first ran here and the app's last update
 * time.
 */
public class InstallStateManager
{
    private static final String STORE = InstallStateManager.class.getName();

    private static final String SAVED_TIMESTAMP_KEY = "system_ts";

    private static final String LAST_UPDATE_KEY = "last_update_ts";

    private static final AtomicReference<InstallStateManager> instance = new AtomicReference<>();

    private final Context context;

    private final NoBackupMarker marker;

    private BackupDetectionEvent state;

    public static InstallStateManager getInstance(Context context)
    {
        InstallStateManager manager = instance.get();
        if (manager == null)
        {
            instance.compareAndSet(null, new InstallStateManager(context.getApplicationContext()));
            manager = instance.get();
        }
        return manager;
    }

    private InstallStateManager(Context context)
    {
        this.context = context;
        this.marker = new NoBackupMarker(context);
    }

    /**
     * Works out the state on the first call; later calls keep it.
     */
    public synchronized void track()
    {
        if (state != null)
        {
            return;
        }
        try
        {
            SharedPreferencesManager.Entry store = SharedPreferencesManager.getInstance(context).getEntry(STORE);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long now = System.currentTimeMillis();
            Long saved = store.contains(SAVED_TIMESTAMP_KEY) ? store.getLong(SAVED_TIMESTAMP_KEY) : null;
            String kind;
            if (!marker.hasMarker())
            {
                kind = saved == null ? "fresh_install" : "backup";
                marker.writeMarker(now);
            }
            else if (store.getLong(LAST_UPDATE_KEY, info.lastUpdateTime) != info.lastUpdateTime)
            {
                kind = "upgrade";
            }
            else
            {
                kind = "none";
            }
            if (saved == null)
            {
                store.put(SAVED_TIMESTAMP_KEY, now);
            }
            store.put(LAST_UPDATE_KEY, info.lastUpdateTime).commit();
            state = BackupDetectionEvent.builder()
                    .setState(kind)
                    .setFirstInstallTimestamp(info.firstInstallTime)
                    .setSystemSavedTimestamp(saved)
                    .build();
        }
        catch (Throwable error)
        {
            state = BackupDetectionEvent.fromError(error);
        }
    }

    public synchronized BackupDetectionEvent getState()
    {
        return state != null ? state : BackupDetectionEvent.empty();
    }
}
