package com.nornera.android.core.private_;

import com.nornera.android.core.data.remote.SerializedData;

/**
 * A batch of events serialized as JSON for sending, gzipped or not
 * (SerializedData.COMPRESSION_TYPE_GZIP / _NONE).
 */
public class ProcessedRequest extends SerializedData
{
    public ProcessedRequest(byte[] data, int compressionType)
    {
        super(data, SERIALIZATION_TYPE_JSON, compressionType);
    }
}
