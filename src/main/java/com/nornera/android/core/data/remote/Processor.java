package com.nornera.android.core.data.remote;

import android.util.SparseArray;

import com.nornera.android.core.data.local.StorageEntry;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * Processor interface to get data from the storage, process them and return {@link SerializedData}
 */
public interface Processor
{
    /**
     * Generate the serializable data object from the SparseArray
     *
     * @param dumpDictionary sparse array with the ID of the events in the storage
     * @return Serialized data
     * @throws IOException if some problem occurs while generating data
     */
    SerializedData process(SparseArray<StorageEntry> dumpDictionary) throws IOException;

    /**
     * Add extra information to be sent in every single event sent.
     *
     * @param extraInfo The Map containing the extra information
     */
    void addExtraInfo(Map<String, Serializable> extraInfo);
}
