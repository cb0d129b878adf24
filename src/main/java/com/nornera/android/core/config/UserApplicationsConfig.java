/*
 * Holds installed-apps upload settings parsed from JSON. The defaults are a seven-day interval
 * with uploads disabled, and two objects are equal when both fields match.
 */
package com.nornera.android.core.config;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UserApplicationsConfig extends JsonableModel {

    private static final long DEFAULT_UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis(7);

    @JsonField(key = "inter_upload")
    @VisibleForTesting
    long intervalBetweenEachUpload;

    @JsonField(key = "inst_pkgs_enabled")
    @VisibleForTesting
    boolean installedAppsUploadEnabled;

    /**
     * Parsing may throw InvalidMappingException, and reset() is not called first.
     */
    public UserApplicationsConfig(JSONObject jsonObject) throws InvalidMappingException {
        parseFromJSON(jsonObject);
    }

    public UserApplicationsConfig() {
        reset();
    }

    public long getIntervalBetweenEachUpload() {
        return intervalBetweenEachUpload;
    }

    public boolean isInstalledAppsUploadEnabled() {
        return installedAppsUploadEnabled;
    }

    public void reset() {
        intervalBetweenEachUpload = DEFAULT_UPLOAD_INTERVAL;
        installedAppsUploadEnabled = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserApplicationsConfig that = (UserApplicationsConfig) o;

        // Equality uses exactly the fields hashed below, so equal objects get equal hashes.
        return intervalBetweenEachUpload == that.intervalBetweenEachUpload &&
                installedAppsUploadEnabled == that.installedAppsUploadEnabled;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit interval into 32 bits the same way Long.hashCode does. For the
        // defaults, 604800000 has no high bits, 31 times it wraps to 1568930816, and disabled adds
        // 0.
        int result = (int) (intervalBetweenEachUpload ^ (intervalBetweenEachUpload >>> 32));
        result = 31 * result + (installedAppsUploadEnabled ? 1 : 0);
        return result;
    }
}
