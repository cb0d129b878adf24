/*
 * Immutable event pairing a required action string with an optional Bundle of extras. equals and
 * hashCode both combine the two fields, so two instances with the same action and equal extras
 * compare equal.
 */
package com.nornera.android.common.usersession;

import android.os.Bundle;
import android.support.annotation.NonNull;

public class CustomActionEvent implements Event
{

    @NonNull
    private final String action;
    private final Bundle extras;

    public CustomActionEvent(@NonNull String action, Bundle extras)
    {
        this.action = action;
        this.extras = extras;
    }

    @NonNull
    public String getAction()
    {
        return action;
    }

    public Bundle getExtras()
    {
        return extras;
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

        CustomActionEvent that = (CustomActionEvent) o;

        // action is dereferenced without a null check and relies on the @NonNull contract. A null
        // action would throw NullPointerException here and in hashCode.
        if (!action.equals(that.action))
        {
            return false;
        }
        // Null extras match only null extras. Otherwise the comparison is whatever Bundle.equals
        // decides.
        return extras != null ? extras.equals(that.extras) : that.extras == null;

    }

    @Override
    public int hashCode()
    {
        int result = action.hashCode();
        // Standard 31-multiplier combination. For example, with null extras the result is 31 *
        // action.hashCode() + 0.
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("CustomActionEvent{");
        sb.append("action='").append(action).append('\'');
        sb.append(", extras=").append(extras);
        sb.append('}');
        return sb.toString();
    }
}
