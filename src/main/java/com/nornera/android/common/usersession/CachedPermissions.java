/*
 * Process-wide singleton that reports whether every permission in a list appears among the
 * permissions held by a DefaultPermissionStorage built on the application context. Callers obtain
 * it through getInstance and then query hasAllPermissions.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.DefaultPermissionStorage;
import com.nornera.android.core.private_.PermissionStorage;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CachedPermissions
{

    private static AtomicReference<CachedPermissions> instance = new AtomicReference<>();

    @VisibleForTesting
    PermissionStorage permissionStorage;

    /**
     * On first use concurrent callers may each build an instance, but compareAndSet keeps only the
     * first and every caller then reads that one back; the Context of any later call is ignored.
     */
    public static CachedPermissions getInstance(Context context)
    {
        CachedPermissions localInstance = instance.get();
        if (localInstance == null)
        {
            instance.compareAndSet(null, new CachedPermissions(context));
            localInstance = instance.get();
        }
        return localInstance;
    }

    @VisibleForTesting
    CachedPermissions(Context context)
    {
        // Uses the application context so the long-lived singleton never keeps an Activity alive.
        Context applicationContext = context.getApplicationContext();
        this.permissionStorage = new DefaultPermissionStorage(applicationContext);
    }

    /**
     * Returns false when storage gives null. An empty request list is satisfied by any non-null
     * stored list, and duplicates in either list don't change the result.
     */
    public boolean hasAllPermissions(List<String> permissions)
    {
        List<String> storedPermissions = this.permissionStorage.getPermissions();
        return storedPermissions != null && storedPermissions.containsAll(permissions);
    }

}
