/*
 * Holds, for one permission, whether it is granted and whether that state changed during the
 * request; it has no setters.
 */
package com.nornera.android.core.permissions;

public class PermissionResult
{
    private boolean authorized;
    private boolean changed;

    public PermissionResult(boolean authorized, boolean changed)
    {
        this.authorized = authorized;
        this.changed = changed;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }

    public boolean hasChanged()
    {
        return changed;
    }
}
