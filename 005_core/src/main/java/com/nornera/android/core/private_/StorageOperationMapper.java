package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of a storage_operation_event: which operation ran on which storage, and its entry
 * count and size before and after.
 */
public final class StorageOperationMapper
{
    private StorageOperationMapper()
    {
    }

    public static Map<String, Serializable> toMap(StorageOperation operation)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("storage_operation", operation.getOperation());
        map.put("storage_name", operation.getStorageName());
        map.put("storage_version", operation.getStorageVersion());
        map.put("storage_size_before", operation.getSizeBefore());
        map.put("storage_size_after", operation.getSizeAfter());
        map.put("storage_entries_before", operation.getEntriesBefore());
        map.put("storage_entries_after", operation.getEntriesAfter());
        return map;
    }
}
