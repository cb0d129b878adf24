/*
 * Contract for requesting permissions with a listener, checking whether one is enabled or denied
 * forever, and receiving request results as flag arrays alongside the permission names.
 */
package com.nornera.android.core.permissions;

import android.content.Context;

public interface PermissionsHandler
{
    void requestPermissions(Context context, String[] permissions, boolean ignorePreviousDenied, PermissionsListener permissionsListener);

    /**
     * Verify if permissions has been permanently denied.
     */
    boolean isPermissionDeniedForever(Context context, String permission);

    boolean isPermissionEnabled(Context context, String permission);

    void onPermissionRequestCompleted(String[] permissions, boolean[] authorized, boolean[] stateToggleable);
}
