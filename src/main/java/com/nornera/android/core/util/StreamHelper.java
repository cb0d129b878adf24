package com.nornera.android.core.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamHelper {

    /**
     * 4 KiB copy buffer.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    // Constructor --------------------------------------------------------------------------------

    /**
     * Utility class private constructor.
     */
    private StreamHelper() { }

    // Public utility methods ---------------------------------------------------------------------

    /**
     * Reads the whole input stream into a String using the platform default charset.
     *
     * @param inputStream Input stream, may be null (if so, returns null)
     * @return The stream content as a String, or null if the stream is null
     * @throws IOException Thrown when an I/O error occurred.
     */
    public static String toString( InputStream inputStream ) throws IOException
    {
        if ( inputStream == null )
            return null;
        // Decodes with the platform default charset. toByteArray closes the stream.
        return new String( toByteArray( inputStream ) );
    }

    /**
     * Returns -1 when more than Integer.MAX_VALUE bytes were copied, though all bytes were still
     * written. Input is always closed; output stays open.
     */
    public static int copy( InputStream input, OutputStream output )  throws IOException {
        long count = copyStream( input, output );
        if ( count > Integer.MAX_VALUE ) {
            return -1;
        }
        return (int) count;
    }

    private static long copyStream( InputStream input, OutputStream output ) throws IOException {
        try
        {
            byte[] buffer = new byte[ DEFAULT_BUFFER_SIZE ];
            long count = 0;
            int n;
            // A read of 0 bytes keeps looping; only -1 ends the copy.
            while ( -1 != (n = input.read( buffer )) )
            {
                output.write( buffer, 0, n );
                count += n;
            }
            return count;
        }
        finally
        {
            close( input );
        }
    }

    public static InputStream fromBytes( byte[] bytes ) {
        return new ByteArrayInputStream( bytes );
    }

    /**
     * Reads to end of stream and closes the stream even when reading throws.
     */
    public static byte[] toByteArray( @NonNull InputStream is ) throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(bytes, 0, bytes.length)) != -1) {
                baos.write(bytes, 0, bytesRead);
            }
            baos.flush();
            return baos.toByteArray();
        } finally {
            close( baos );
            close( is );
        }
    }

    /**
     * Swallows IOException from close, so cleanup in a finally block never replaces the exception
     * that is already in flight.
     */
    public static void close( Closeable closeable )
    {
        if ( closeable == null )
        {
            return; // never close null
        }

        try
        {
            closeable.close();
        }
        catch ( IOException e )
        {
            // anyway, we're closing streams
        }
    }
}
