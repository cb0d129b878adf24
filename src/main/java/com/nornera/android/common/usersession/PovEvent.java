/*
 * Immutable record of one POV event: an operation id, a version counting resends and a PovMetadata
 * payload, built through the nested Builder. PovEventTracker creates each event with a fresh
 * random id and version 0, and uses toBuilder to copy an event with only the version changed.
 * PovEventModel converts it to and from the stored JSON form, and equalsIgnoringOperationId
 * compares two events by content alone.
 */
package com.nornera.android.common.usersession;

public class PovEvent {
    private final String operationId;
    private final Integer version;
    private final PovMetadata metadata;

    /**
     * Copies the builder's fields once, so later setter calls on the same Builder do not change an
     * event already built.
     */
    private PovEvent(Builder builder) {
        this.operationId = builder.operationId;
        this.version = builder.version;
        this.metadata = builder.metadata;
    }

    public String getOperationId() {
        return operationId;
    }

    public Integer getVersion() {
        return version;
    }

    public PovMetadata getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a PovEvent, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        PovEvent PovEvent = (PovEvent) o;

        if (operationId != null ? !operationId.equals(PovEvent.operationId) : PovEvent.operationId != null)
            return false;
        if (version != null ? !version.equals(PovEvent.version) : PovEvent.version != null)
            return false;
        return metadata != null ? metadata.equals(PovEvent.metadata) : PovEvent.metadata == null;

    }

    /**
    *  use to compare PovEvents ignoring the operation ids, which are generated every time
    */
    public boolean equalsIgnoringOperationId(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PovEvent PovEvent = (PovEvent) o;

        if (version != null ? !version.equals(PovEvent.version) : PovEvent.version != null)
            return false;
        return metadata != null ? metadata.equals(PovEvent.metadata) : PovEvent.metadata == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, with null counting as 0, so equal
        // events hash alike.
        int result = operationId != null ? operationId.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        return result;
    }

    /**
     * Fields are passed by reference, so the new builder shares this event's metadata object; the
     * tracker relies on this to raise the version while keeping the id and metadata.
     */
    public Builder toBuilder() {
        return new PovEvent.Builder()
                .setOperationId(this.operationId)
                .setVersion(this.version)
                .setMetadata(this.metadata);
    }

    public static class Builder {
        private String operationId;
        private Integer version;
        private PovMetadata metadata;

        public Builder() {
        }

        public Builder setOperationId(String operationId) {
            this.operationId = operationId;
            return this;
        }

        public Builder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public Builder setMetadata(PovMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public PovEvent build() {
            return new PovEvent(this);
        }
    }
}
