package com.nornera.android.models;

/**
 * The image of a retail map, as the backend sent it.
 */
public class RetailMapData
{
    private final byte[] data;

    public RetailMapData(byte[] data)
    {
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }
}
