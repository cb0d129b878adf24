/*
 * Callback that receives every permission's result, keyed by permission name.
 */
package com.nornera.android.core.permissions;

import java.util.HashMap;

public interface PermissionsListener
{
    void onPermissionRequestCompleted(HashMap<String, PermissionResult> results);
}
