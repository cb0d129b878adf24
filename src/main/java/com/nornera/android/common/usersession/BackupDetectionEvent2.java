/*
 * Turns a BackupDetectionEvent into the properties of a "backup_detection_event". The state is
 * always written, while the first-install and system-saved timestamps go through
 * MapUtils.putIfNotNull. Instances are made through the static builder(), filled with
 * setBackupInfo and the inherited device-info and timestamp setters, and then built.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BackupDetectionEvent2 extends BaseEvent{
    /**
     * Must be set before the properties are built, because buildProperties dereferences it without
     * a null check.
     */
    private BackupDetectionEvent backupInfo;

    protected BackupDetectionEvent2(BackupDetectionEvent2.Builder builder) {
        super(builder);
        this.backupInfo = builder.backupInfo;
    }

    public static BackupDetectionEvent2.Builder builder() {
        return new BackupDetectionEvent2.Builder();
    }

    @Override
    protected Map<String, Serializable> buildProperties() {
        Map<String, Serializable> properties = new HashMap<>();
        // Uses a plain put, unlike the two timestamps, so this key is written even if the state is
        // null, which HashMap allows.
        properties.put("state", backupInfo.getState());
        MapUtils.putIfNotNull(properties, "first_install_ts", backupInfo.getFirstInstallTimestamp());
        MapUtils.putIfNotNull(properties, "system_ts", backupInfo.getSystemSavedTimestamp());
        return properties;
    }

    @Override
    protected String getEventType() {
        return "backup_detection_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {
        private BackupDetectionEvent backupInfo;

        /**
         * The private constructor forces callers to go through the static builder() factory.
         */
        private Builder() {}

        public BackupDetectionEvent2.Builder setBackupInfo(BackupDetectionEvent backupInfo) {
            this.backupInfo = backupInfo;
            return this;
        }


        public BackupDetectionEvent2.Builder self() {
            return this;
        }

        public BackupDetectionEvent2 build() {
            return new BackupDetectionEvent2(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
