/*
 * Immutable event recording whether push notification permission is now enabled. Two instances are
 * equal exactly when their flags match.
 */
package com.nornera.android.common.usersession;

public class PushNotificationPermissionChangedEvent implements Event
{

    private final boolean enabled;

    public PushNotificationPermissionChangedEvent(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PushNotificationPermissionChangedEvent that = (PushNotificationPermissionChangedEvent) o;

        return enabled == that.enabled;

    }

    @Override
    public int hashCode()
    {
        // The hash is 1 for enabled and 0 for disabled, consistent with equals comparing only the
        // flag.
        int result = (enabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The label drops the Event suffix of the class name, so log searches for the full class
        // name will not match this output.
        final StringBuilder sb = new StringBuilder("PushNotificationPermissionChanged{");
        sb.append("isEnabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }
}
