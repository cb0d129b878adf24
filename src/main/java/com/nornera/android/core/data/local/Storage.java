package com.nornera.android.core.data.local;

import android.util.SparseArray;

import com.nornera.android.core.private_.StorageOperation;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Storage API for non-temporary data
 */
public interface Storage {

    /**
     * Result codes returned by insert.
     */
    int SUCCESS = 1;
    int FULL_STORAGE = 2;
    int ERROR = 3;

    /**
     * Source-only marker for ints limited to SUCCESS, FULL_STORAGE or ERROR.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StorageResult {
    }

    /**
     * Inserts the given key/values into storage
     *
     * @param timeToLive The time this entry will be available
     * @param values     The values to persist into storage
     * @return SUCCESS, FULL_STORAGE or ERROR
     */
    @StorageResult
    int insert(int timeToLive, Map<String, Serializable> values);

    void trim();

    void clean();

    /**
     * @return All rows data
     */
    SparseArray<StorageEntry> dump();

    /**
     * Told of the operations a storage performs (its trims).
     */
    interface StorageOperationListener {
        void onStorageOperation(StorageOperation operation);
    }

}
