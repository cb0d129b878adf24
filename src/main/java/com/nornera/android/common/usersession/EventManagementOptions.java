/*
 * Bundles a force flag, a store-on-error flag and an optional EventCallback into a value object
 * whose fields are copied from a Builder when build() runs. equals and hashCode both cover all
 * three fields, so option sets with the same flags and an equal listener compare equal and hash
 * alike.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

/**
 * Defaults are force false, storeOnError false and no listener. Built only through Builder, and
 * immutable afterwards.
 */
public class EventManagementOptions
{

    private boolean force;
    private boolean storeOnError;
    private EventCallback listener;

    /**
     * Copies the builder's values at this moment, so later setter calls on the same builder do not
     * change options already built.
     */
    private EventManagementOptions(Builder builder)
    {
        force = builder.force;
        storeOnError = builder.storeOnError;
        listener = builder.listener;
    }

    public boolean isForce()
    {
        return force;
    }

    public boolean isStoreOnError()
    {
        return storeOnError;
    }

    public EventCallback getListener()
    {
        return listener;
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

        EventManagementOptions that = (EventManagementOptions) o;

        if (force != that.force)
        {
            return false;
        }
        if (storeOnError != that.storeOnError)
        {
            return false;
        }
        // Uses the listener's own equals. Distinct listener instances make the options unequal
        // unless the listener overrides equals.
        return listener != null ? listener.equals(that.listener) : that.listener == null;

    }

    @Override
    public int hashCode()
    {
        // Example: force true, storeOnError false and no listener give 1, then 31*1+0=31, then
        // 31*31+0=961.
        int result = (force ? 1 : 0);
        result = 31 * result + (storeOnError ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("EventManagementOptions{");
        sb.append("force=").append(force);
        sb.append(", storeOnError=").append(storeOnError);
        // The listener prints through its own toString, or as "null" when none was set.
        sb.append(", listener=").append(listener);
        sb.append('}');
        return sb.toString();
    }

    public static class Builder
    {

        private boolean force;
        private boolean storeOnError;
        private EventCallback listener;

        public Builder setForce(boolean force)
        {
            this.force = force;
            return this;
        }

        /**
         * The parameter named retry sets storeOnError; they are the same flag.
         */
        public Builder setStoreOnError(boolean retry)
        {
            this.storeOnError = retry;
            return this;
        }

        public Builder setListener(EventCallback listener)
        {
            this.listener = listener;
            return this;
        }

        public EventManagementOptions build()
        {
            // Each call returns a new instance, so one builder can be reused and its later setter
            // calls affect only later builds.
            return new EventManagementOptions(this);
        }
    }
}
