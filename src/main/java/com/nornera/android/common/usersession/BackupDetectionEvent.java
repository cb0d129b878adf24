/*
 * Carries the result of one backup detection: a state string, two optional timestamps and an
 * optional error. Events are made only through the nested builder, either directly or through the
 * two factories that fix the state to "none" or "error". The private constructor copies each
 * builder field once, so later builder calls do not change an event already built. No setters
 * exist, and equality, hashing and the text form all cover the four fields.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

public class BackupDetectionEvent implements Event
{
    private String stateValue;
    private Long firstInstallTimestamp;
    private Long systemSavedTimestamp;
    private Throwable error;

    /**
     * Gives an event whose state is "none" and whose timestamps and error are all null.
     */
    public static BackupDetectionEvent empty()
    {
        return BackupDetectionEvent.builder().setState("none").build();
    }

    /**
     * The error is stored as given, null included; Throwable's equals is identity unless a
     * subclass overrides it, so two events made from separate but alike exceptions compare
     * unequal.
     */
    public static BackupDetectionEvent fromError(Throwable error)
    {
        return BackupDetectionEvent.builder()
                .setState("error")
                .setError(error)
                .build();
    }

    public static BackupDetectionEventBuilder builder()
    {
        return new BackupDetectionEventBuilder();
    }

    private BackupDetectionEvent(BackupDetectionEventBuilder builder)
    {
        this.stateValue = builder.state;
        this.error = builder.error;
        this.firstInstallTimestamp = builder.firstInstallTimestamp;
        this.systemSavedTimestamp = builder.systemSavedTimestamp;
    }

    public String getState()
    {
        return stateValue;
    }

    public Throwable getError()
    {
        return error;
    }

    public Long getFirstInstallTimestamp()
    {
        return firstInstallTimestamp;
    }

    public Long getSystemSavedTimestamp()
    {
        return systemSavedTimestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackupDetectionEvent that = (BackupDetectionEvent) o;

        // Each field is compared null-safely: two nulls match, and a null against a value does
        // not.
        if (stateValue != null ? !stateValue.equals(that.stateValue) : that.stateValue != null)
            return false;
        if (firstInstallTimestamp != null ? !firstInstallTimestamp.equals(that.firstInstallTimestamp) : that.firstInstallTimestamp != null)
            return false;
        if (systemSavedTimestamp != null ? !systemSavedTimestamp.equals(that.systemSavedTimestamp) : that.systemSavedTimestamp != null)
            return false;
        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode()
    {
        // Folds the fields with 31 in the same order equals checks them, so equal events give
        // equal hashes; a null field adds 0.
        int result = stateValue != null ? stateValue.hashCode() : 0;
        result = 31 * result + (firstInstallTimestamp != null ? firstInstallTimestamp.hashCode() : 0);
        result = 31 * result + (systemSavedTimestamp != null ? systemSavedTimestamp.hashCode() : 0);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "BackupDetectionEvent{" +
                "state='" + stateValue + '\'' +
                ", firstInstallTimestamp=" + firstInstallTimestamp +
                ", systemSavedTimestamp=" + systemSavedTimestamp +
                ", error=" + error +
                '}';
    }

    /**
     * Each field starts null and stays null unless its setter is called; build may be called more
     * than once, each time giving a new event from the current values.
     */
    public static class BackupDetectionEventBuilder
    {
        private String state;
        private Long firstInstallTimestamp;
        private Long systemSavedTimestamp;
        private Throwable error;

        /**
         * Private, so builder() is the only way to get one.
         */
        private BackupDetectionEventBuilder()
        {
        }

        public BackupDetectionEventBuilder setState(String state)
        {
            this.state = state;
            return this;
        }

        public BackupDetectionEventBuilder setFirstInstallTimestamp(Long firstInstallTimestamp)
        {
            this.firstInstallTimestamp = firstInstallTimestamp;
            return this;
        }

        public BackupDetectionEventBuilder setSystemSavedTimestamp(Long systemSavedTimestamp)
        {
            this.systemSavedTimestamp = systemSavedTimestamp;
            return this;
        }

        public BackupDetectionEventBuilder setError(Throwable error)
        {
            this.error = error;
            return this;
        }

        public BackupDetectionEvent build()
        {
            return new BackupDetectionEvent(this);
        }
    }
}
