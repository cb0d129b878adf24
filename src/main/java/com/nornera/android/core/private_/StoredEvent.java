package com.nornera.android.core.private_;

/**
 * An event kept in an EventStorage, known by its row id and the size of its stored values.
 */
public class StoredEvent
{
    private final String id;

    private final long size;

    public StoredEvent(String id, long size)
    {
        this.id = id;
        this.size = size;
    }

    public String getId()
    {
        return id;
    }

    public long getSize()
    {
        return size;
    }
}
