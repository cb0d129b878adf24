package com.nornera.android.core.data.remote;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Representation of serialized data and compression info
 */
public class SerializedData
{
    private byte[] data;
    private int serializationType;
    private int compressionType;

    /**
     * SOURCE retention means these IntDefs are only checked by lint. At runtime any int is
     * accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SERIALIZATION_TYPE_NONE, SERIALIZATION_TYPE_JSON, SERIALIZATION_TYPE_PROTOBUF, SERIALIZATION_TYPE_OTHER})
    public @interface SerializationType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COMPRESSION_TYPE_NONE, COMPRESSION_TYPE_GZIP})
    public @interface CompressionType {}

    /**
     * Serialization values run 0 to 3 and compression values start at 100, so the two ranges never
     * overlap.
     */
    public static final int SERIALIZATION_TYPE_NONE       = 0;
    public static final int SERIALIZATION_TYPE_JSON       = 1;
    public static final int SERIALIZATION_TYPE_PROTOBUF   = 2;
    public static final int SERIALIZATION_TYPE_OTHER      = 3;

    public static final int COMPRESSION_TYPE_NONE        = 100;
    public static final int COMPRESSION_TYPE_GZIP        = 101;

    /**
     * Constructor
     *
     * @param data              The data
     * @param serializationType The serialization type if it was used or none
     */
    public SerializedData(byte[] data, @SerializationType int serializationType)
    {
        // Without a compression argument, the compression type defaults to NONE.
        this(data, serializationType, COMPRESSION_TYPE_NONE);
    }

    /**
     * Constructor
     *
     * @param data              The data
     * @param serializationType The serialization type if it was used or none
     * @param compressionType   The compression type if it was used or none
     */
    public SerializedData(byte[] data, @SerializationType int serializationType, @CompressionType int compressionType)
    {
        this.data = data;
        this.serializationType = serializationType;
        this.compressionType = compressionType;
    }

    @SerializationType
    public int getSerializationType()
    {
        return serializationType;
    }

    @CompressionType
    public int getCompressionType()
    {
        return compressionType;
    }

    public byte[] getData()
    {
        // Returns the stored array itself, not a copy, so changes by a caller are visible here.
        return data;
    }
}
