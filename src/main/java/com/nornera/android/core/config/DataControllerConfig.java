/*
 * Holds a data controller's limits, enabled flag and server timestamp alongside the setup values
 * the caller assigns through setters. The no-arg constructor fills every response field from
 * reset(), while the JSON constructor depends only on parseFromJSON from JsonableModel. reset()
 * can also be called later to drop parsed values back to defaults; it leaves the setup fields
 * untouched. equals, hashCode and toString each cover all twelve fields, so a config built from a
 * response and one built from defaults compare unequal as soon as any value differs.
 */
package com.nornera.android.core.config;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fields with JsonField come from the config response; service, database name, version and
 * controller id are set locally and never mapped.
 */
public class DataControllerConfig extends JsonableModel {

    // Config response
    @JsonField(key = "max_transf_3g")
    private int limitWWANSize;

    /**
     * Defaults to one day, which reset() sets as 86400000 milliseconds.
     */
    @JsonField(key = "tt_interval")
    private long tentativeTransmissionsInterval;

    @JsonField(key = "min_space_req")
    private long minimumFreeSpaceRequired;

    @JsonField(key = "max_mem_size")
    private int maxMemorySize;

    @JsonField(key = "max_file_size")
    private long maxFileSize;

    @JsonField(key = "max_db_rows")
    private int maxDatabaseRows;

    /**
     * Public only so tests can set it. With the JSON constructor, if parsing does not assign it,
     * it stays false, because reset() does not run there.
     */
    @JsonField(key = "enabled")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public boolean mEnabled;

    @JsonField(key = "server_ts")
    private long serverTimestamp;

    // Config setup
    private RestfulMethod service;

    private String databaseName;

    private int databaseVersion;

    private String dataControllerId;

    /**
     * Unlike the no-arg constructor, reset() is not called here, so field values come only from
     * what parsing assigns.
     */
    public DataControllerConfig(JSONObject json) throws InvalidMappingException {

        // An InvalidMappingException thrown by parsing propagates, so no half-built config reaches
        // the caller.
        parseFromJSON(json);
    }

    public DataControllerConfig() {

        // Setup fields are not touched by reset(), so service, database name and controller id
        // stay null and the version 0 until set.
        reset();
    }

    // ----------------------------------
    // Updatable entries
    // ----------------------------------

    public void reset() {

        // 30 * 1024 = 30720.
        limitWWANSize = 30 * 1024;
        // TimeUnit converts exactly: 1 day is 86400000 ms.
        tentativeTransmissionsInterval = TimeUnit.DAYS.toMillis(1);
        // 10 * 1024 * 1024 = 10485760.
        minimumFreeSpaceRequired = 10 * 1024 * 1024;
        maxMemorySize = 10;
        // 1024 * 1024 = 1048576.
        maxFileSize = 1024 * 1024;
        // A plain count of rows, unlike the byte sizes above.
        maxDatabaseRows = 500;
        // Enabled by default, so a controller built without a response is active.
        mEnabled = true;
        // Zero means no server timestamp has been received.
        serverTimestamp = 0;
    }

    public int getLimitWWANSize() {
        return limitWWANSize;
    }

    public long getTentativeTransmissionsInterval() {
        return tentativeTransmissionsInterval;
    }

    public long getMinimumFreeSpaceRequired() {
        return minimumFreeSpaceRequired;
    }

    public int getMaxMemorySize() {
        return maxMemorySize;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxDatabaseRows() {
        return maxDatabaseRows;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public RestfulMethod getService() {
        return service;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    // ----------------------------------
    // Setup attributes
    // ----------------------------------

    public void setService(RestfulMethod service) {
        // Only the setup fields have setters. The response fields change only through parsing or
        // reset().
        this.service = service;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(int databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public String getDataControllerId() {
        return dataControllerId;
    }

    public void setDataControllerId(String dataControllerId) {
        this.dataControllerId = dataControllerId;
    }

    /**
     * Compares both response and setup fields; any new field must be added here and in hashCode
     * together, or equal objects could hash differently.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Matching on getClass rather than instanceof means a subclass instance never equals a
        // plain DataControllerConfig, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        DataControllerConfig that = (DataControllerConfig) o;

        if (limitWWANSize != that.limitWWANSize) return false;
        if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval) return false;
        if (minimumFreeSpaceRequired != that.minimumFreeSpaceRequired) return false;
        if (maxMemorySize != that.maxMemorySize) return false;
        if (maxFileSize != that.maxFileSize) return false;
        if (maxDatabaseRows != that.maxDatabaseRows) return false;
        if (mEnabled != that.mEnabled) return false;
        if (databaseVersion != that.databaseVersion) return false;
        // Reference fields are compared null-safely: two nulls count as equal, and a null on one
        // side only counts as different.
        if (service != null ? !service.equals(that.service) : that.service != null) return false;
        if (databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null)
            return false;
        if (serverTimestamp != that.serverTimestamp) return false;
        return dataControllerId != null ? dataControllerId.equals(that.dataControllerId) : that.dataControllerId == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash; each long is folded into an int by XOR with its upper 32
        // bits.
        int result = limitWWANSize;
        // Folding example: 86400000 fits in 32 bits, so its upper half is zero and the XOR leaves
        // 86400000 unchanged before it is mixed in.
        result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
        result = 31 * result + (int) (minimumFreeSpaceRequired ^ (minimumFreeSpaceRequired >>> 32));
        result = 31 * result + maxMemorySize;
        result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
        result = 31 * result + maxDatabaseRows;
        result = 31 * result + (mEnabled ? 1 : 0);
        result = 31 * result + (int) (serverTimestamp ^ (serverTimestamp >>> 32));
        // A null reference contributes 0, matching equals treating two nulls as equal.
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
        result = 31 * result + databaseVersion;
        result = 31 * result + (dataControllerId != null ? dataControllerId.hashCode() : 0);
        return result;
    }

    /**
     * Both string fields are wrapped in single quotes, so a null prints as 'null' and an empty
     * name prints as ''.
     */
    @Override
    public String toString() {
        // Labels keep an m prefix that the field names no longer have.
        return "DataControllerConfig{" +
                "mLimitWWANSize=" + limitWWANSize +
                ", mTentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
                ", mMinimumFreeSpaceRequired=" + minimumFreeSpaceRequired +
                ", mMaxMemorySize=" + maxMemorySize +
                ", mMaxFileSize=" + maxFileSize +
                ", mMaxDatabaseRows=" + maxDatabaseRows +
                ", mEnabled=" + mEnabled +
                ", mServerTimestamp=" + serverTimestamp +
                ", mService=" + service +
                ", mDatabaseName='" + databaseName + '\'' +
                ", mDatabaseVersion=" + databaseVersion +
                ", mDataControllerId='" + dataControllerId + '\'' +
                '}';
    }
}
