/*
 * Turns Serializable objects into bytes and back with Java object streams, reporting failures as
 * InvalidMappingException. serialize writes through writeObjectTo into an in-memory buffer.
 * deserialize wraps the bytes in a stream and reads one object through readObjectFrom. Each helper
 * closes the object stream it opened and ignores errors from closing.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Assists with the serialization process and performs additional functionality based on serialization.
 */
public final class SerializationUtils
{
    private static final String TAG = LogHelper.getTag( SerializationUtils.class );

    private SerializationUtils()
    {
    }

    /**
     * A null stream throws InvalidMappingException here, while readObjectFrom throws
     * IllegalArgumentException for the same case.
     */
    private static void writeObjectTo( Serializable obj, final OutputStream outputStream ) throws InvalidMappingException
    {
        if ( outputStream == null )
        {
            throw new InvalidMappingException( "The OutputStream must not be null" );
        }
        ObjectOutputStream oos = null;
        try
        {
            // stream closed in the finally
            oos = new ObjectOutputStream( outputStream );
            oos.writeObject( obj );
        }
        catch ( final IOException ex )
        {
            // Wraps the IOException, for example NotSerializableException when a field is not
            // serializable, and keeps it as the cause.
            throw new InvalidMappingException( obj.getClass().getSimpleName() + " serialization has failed", ex );
        }
        finally
        {
            try
            {
                if ( oos != null )
                {
                    oos.close();
                }
            }
            catch ( final IOException ignored )
            {
                // ignore close exception
            }
        }
    }

    public static byte[] serialize( Serializable obj ) throws InvalidMappingException
    {
        // 512 is only the initial capacity; the buffer grows as needed.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream( 512 );
        writeObjectTo( obj, baos );
        return baos.toByteArray();
    }

    /**
     * The cast to T is unchecked and erased, so a wrong T shows up as a ClassCastException at the
     * caller's assignment, not in the catch below.
     */
    private static <T> T readObjectFrom( final InputStream inputStream ) throws InvalidMappingException
    {
        if ( inputStream == null )
        {
            throw new IllegalArgumentException( "The InputStream must not be null" );
        }
        ObjectInputStream objectInputStream = null;
        try
        {
            objectInputStream = new ObjectInputStream( inputStream );

            @SuppressWarnings({ "unchecked" })
            final T obj = (T) objectInputStream.readObject();
            return obj;
        }
        catch ( final ClassCastException | IOException | ClassNotFoundException ex )
        {
            throw new InvalidMappingException( "Object serialization has failed" + ex );
        }
        finally
        {
            try
            {
                if ( objectInputStream != null )
                {
                    objectInputStream.close();
                }
            }
            catch ( final IOException ex )
            {
                // ignore close exception
            }
        }
    }

    /**
     * Null bytes throw IllegalArgumentException. T is inferred from the assignment target, as in
     * Foo f = deserialize(bytes).
     */
    public static <T> T deserialize( final byte[] objectData ) throws InvalidMappingException
    {
        if ( objectData == null )
        {
            throw new IllegalArgumentException( "The byte[] must not be null" );
        }
        // The explicit type witness passes the caller's T through to readObjectFrom.
        return SerializationUtils.<T> readObjectFrom( new ByteArrayInputStream( objectData ) );
    }
}
