package com.nornera.android.core.private_;

import java.util.List;

/**
 * The names of the components and permissions the app's manifest declares.
 */
public interface PermissionStorage
{
    List<String> getPermissions();
}
