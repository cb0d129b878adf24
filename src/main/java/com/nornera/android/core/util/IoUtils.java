package com.nornera.android.core.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils
{

    /**
     * The default IO operation buffer size to use.
     */
    public static final int BUFFER_SIZE = 4096;

    private IoUtils()
    {
    }

    /**
     * Reads a stream contents into a String
     *
     * @param inputStream The input data stream
     * @return The data contents
     * @throws IOException
     */
    public static String readToString(InputStream inputStream) throws IOException
    {
        if (inputStream == null)
        {
            return null;
        }
        // Decodes with the platform default charset. The stream is closed by readBytes, and a null
        // stream gives null rather than throwing.
        return new String(readBytes(inputStream));
    }

    /**
     * Copy the contents of the inputStream to the outputStream and close the
     * inputStream
     *
     * @param inputStream
     * @param outputStream
     * @return the number of bytes copied, or -1 if the length exceeds
     * Integer.MAX_VALUE
     * @throws IOException
     */
    public static int copy(InputStream inputStream, OutputStream outputStream)
            throws IOException
    {
        // The input stream is closed when done. The output stream is left open.
        long numBytes = copyAndCount(inputStream, outputStream);
        if (numBytes > Integer.MAX_VALUE)
        {
            // All bytes are still copied when -1 is returned; only the count is dropped beyond
            // Integer.MAX_VALUE.
            return -1;
        }
        return (int) numBytes;
    }

    private static long copyAndCount(InputStream inputStream, OutputStream outputStream)
            throws IOException
    {
        try
        {
            byte[] buf = new byte[BUFFER_SIZE];
            int bufferStep = 0;
            long count = 0;

            // Only -1 ends the loop. A read of 0 bytes simply loops again.
            while (-1 != (bufferStep = inputStream.read(buf)))
            {
                outputStream.write(buf, 0, bufferStep);
                count += bufferStep;
            }
            return count;
        }
        finally
        {
            // Closes the input even when read or write throws. The exception still propagates.
            closeQuietly(inputStream);
        }
    }

    /**
     * Convert a byte array to an InputStream
     *
     * @param bytes
     * @return an InputStream from the bytes
     */
    public static InputStream toInputStream(byte[] bytes)
    {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Method for reading bytes from an InputStream
     *
     * @param inputStream the stream to read from
     * @return byte array with all read bytes
     * @throws IOException
     */
    public static byte[] readBytes(@NonNull InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteBuffer = null;
        try
        {
            byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1)
            {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }
        finally
        {
            closeQuietly(byteBuffer);
            // The caller's stream is closed here too, so it cannot be reused after readBytes.
            closeQuietly(inputStream);
        }
    }

    /**
     * Closes the closeable object if it is not null
     *
     * @param closeable the closeable object to be closed
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }

        try
        {
            // An IOException from close is swallowed. Other exceptions still propagate.
            closeable.close();
        }
        catch (IOException ignored)
        {
        }
    }

}
