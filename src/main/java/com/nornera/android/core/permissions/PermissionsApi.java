/*
 * Contract for requesting runtime permissions with a listener callback, checking live and
 * permanently denied state, and receiving the dialog's per-permission outcome as parallel arrays.
 */
package com.nornera.android.core.permissions;

import android.content.Context;

public interface PermissionsApi
{
    void requestPermissions(
            final Context context,
            final String[] permissions,
            final boolean showRationale,
            final PermissionsListener listener);

    boolean isPermanentlyDenied(Context context, String permission);

    boolean hasPermission(Context context, String permission);

    void onPermissionsResult(String[] permissions, boolean[] responses, boolean[] shouldShowRationale);
}
