package com.nornera.android.core.private_;

import android.util.SparseArray;

import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.data.remote.JSONProcessor;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes events as {"records":[...]} (JSONProcessor, as StorageManager uploads), each record the
 * session info with the event's own values over it. The compression type
 * (SerializedData.COMPRESSION_TYPE_NONE 100 or _GZIP 101) says whether the request is gzipped.
 */
public class EventsSink implements SessionInfoSink
{
    private final int compressionType;

    private Map<String, Serializable> sessionInfo = new HashMap<>();

    public EventsSink(int compressionType)
    {
        this.compressionType = compressionType;
    }

    @Override
    public synchronized void setSessionInfo(Map<String, Object> info)
    {
        Map<String, Serializable> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : info.entrySet())
        {
            if (entry.getValue() instanceof Serializable)
            {
                values.put(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        sessionInfo = values;
    }

    @Override
    public ProcessedRequest process(List<Event> events) throws IOException
    {
        StorageEntry entry = new StorageEntry();
        for (Event event : events)
        {
            Map<String, Serializable> record;
            synchronized (this)
            {
                record = new HashMap<>(sessionInfo);
            }
            record.putAll(event.getValues());
            entry.add(event.getTimestamp(), record);
        }
        SparseArray<StorageEntry> records = new SparseArray<>();
        records.put(0, entry);
        return new ProcessedRequest(new JSONProcessor().process(records).getData(), compressionType);
    }
}
