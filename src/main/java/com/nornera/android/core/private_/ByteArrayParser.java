package com.nornera.android.core.private_;

/**
 * Reads a response body as the bytes themselves.
 */
public class ByteArrayParser
{
    public byte[] parse(byte[] data)
    {
        return data;
    }
}
