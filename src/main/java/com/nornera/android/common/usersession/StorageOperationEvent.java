/*
 * Builds a "storage_operation_event" by turning the operation held in a StorageEvent into a map
 * with StorageOperationMapper and copying that map. The Builder takes the StorageEvent through
 * setOperationData.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.StorageOperationMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StorageOperationEvent extends BaseEvent {

    private StorageEvent operationData;

    private StorageOperationEvent(Builder builder) {
        super(builder);
        this.operationData = builder.operationData;
    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        // The copy gives this event its own mutable map. operationData must be set before this
        // runs, because it is dereferenced without a check.
        Map<String, Serializable> properties = new HashMap<>(
                StorageOperationMapper.toMap(operationData.getOperation())
        );

        return properties;
    }

    @Override
    protected String getEventType() {
        return "storage_operation_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {
        private StorageEvent operationData;

        public Builder setOperationData(StorageEvent operationData) {
            this.operationData = operationData;
            return this;
        }

        public Builder self() {
            return this;
        }

        public StorageOperationEvent build() {
            return new StorageOperationEvent(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
