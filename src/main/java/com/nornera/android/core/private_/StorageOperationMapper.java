package com.nornera.android.core.private_;

import com.nornera.android.core.communication.JSONMapping;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a storage operation record (JSONMapping.StorageOperation).
 */
public class StorageOperationMapper
{
    public static Map<String, Serializable> toMap(StorageOperation operation)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put(JSONMapping.StorageOperation.KEY_OPERATION, operationName(operation.getOperation()));
        map.put(JSONMapping.StorageOperation.KEY_STORAGE_NAME, operation.getStorageName());
        map.put(JSONMapping.StorageOperation.KEY_STORAGE_VERSION, operation.getStorageVersion());
        map.put(JSONMapping.StorageOperation.KEY_ENTRIES_BEFORE, operation.getEntriesBefore());
        map.put(JSONMapping.StorageOperation.KEY_ENTRIES_AFTER, operation.getEntriesAfter());
        map.put(JSONMapping.StorageOperation.KEY_SIZE_BEFORE, operation.getSizeBefore());
        map.put(JSONMapping.StorageOperation.KEY_SIZE_AFTER, operation.getSizeAfter());
        return map;
    }

    private static String operationName(int operation)
    {
        switch (operation)
        {
            case StorageOperation.INSERT:
                return JSONMapping.StorageOperation.VALUE_INSERT;
            case StorageOperation.TRIM:
                return JSONMapping.StorageOperation.VALUE_TRIM;
            case StorageOperation.DUMP:
                return JSONMapping.StorageOperation.VALUE_DUMP;
            case StorageOperation.CLEAN:
                return JSONMapping.StorageOperation.VALUE_CLEAN;
            default:
                return JSONMapping.StorageOperation.VALUE_TRIM_ERROR;
        }
    }
}
