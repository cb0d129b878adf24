/*
 * Sends a file or stream as a multipart/form-data POST to the URL held in the credentials. The
 * key, acl, access key id, policy and signature go as text parts ahead of the file bytes. A File
 * goes through the Context overload, which checks the network, then through the stream overload,
 * which writes the body and judges success by a 2xx response. I/O errors and non-2xx responses are
 * returned as false and logged only when communication debug is on.
 */
package com.nornera.android.core.communication.amazon;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.InvalidMappingException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonS3Upload
{

    /**
     * Shared by randomString for both folder names and boundary suffixes.
     */
    private final Random random = new Random();

    /**
     * setCredentials(JSONObject) fills this instance in place, while
     * setCredentials(AmazonCredentials) replaces it.
     */
    private AmazonCredentials credentials;

    public AmazonS3Upload()
    {
        this.credentials = new AmazonCredentials();
    }

    public AmazonS3Upload( AmazonCredentials credentials )
    {
        this.credentials = credentials;
    }

    public void setCredentials( JSONObject credentialsJson ) throws InvalidMappingException, JSONException
    {
        credentials.parseFromJSON( credentialsJson );
    }

    public void setCredentials( AmazonCredentials credentials )
    {
        this.credentials = credentials;
    }

    public boolean upload( Context context, File file )
    {
        // With no folder given, a random 10-letter folder is used, e.g. key
        // "qwhzkeabrt/photo.jpg".
        return upload( context, file, randomString(10) );
    }

    public boolean upload( Context context, File file, String folder )
    {
        FileInputStream fileStream;

        try {
            fileStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            if (Environment.isCommunicationDebug()){
                Log.e("AmazonS3Upload", "file not found", e);
            }
            return false;
        }

        final String name = file.getName();
        // For folder "docs" and file "a.png" this gives "docs/a.png". A prefix from the
        // credentials may still be added later.
        final String key = folder + "/" + name;

        // The file length becomes the stream length, which drives the part's Content-Length header
        // and the buffer size. The stream is closed whatever the result. A close failure is only
        // logged and does not change the result.
        boolean result = upload(context, fileStream, file.length(), key);
        try {
            fileStream.close();
        } catch (IOException e) {
            if (Environment.isCommunicationDebug()) {
                if (result) {
                    Log.e("AmazonS3Upload","File sent, but could not close file stream", e);
                } else {
                    Log.e("AmazonS3Upload","Error while closing file", e);
                }
            }
        }
        return result;
    }

    /**
     * Picks len characters uniformly from the 26 lowercase letters. A len of 0 gives an empty
     * string.
     */
    private String randomString(final int len) {
        final String alphaNumericStr = "abcdefghijklmnopqrstuvwxyz";
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(alphaNumericStr.charAt(random.nextInt(alphaNumericStr.length())));
        }
        return sb.toString();
    }

    public boolean upload( Context context, InputStream inputStream, long streamLength, String s3Key )
    {

        if ( NetworkAccessTools.isNetworkAvailable( context ) )
        {
            // When no network is reported, false is returned without opening a connection.
            return upload( inputStream, streamLength, s3Key );
        }
        else
        {
            return false;
        }
    }

    public boolean upload( InputStream inputStream, long streamLength, String s3Key )
    {

        boolean status = true;

        if ( !credentials.isValid() )
        {
            // Invalid credentials fail before any connection is opened.
            return false;
        }

        final String endline = "\r\n";
        final String twoHyphens = "--";
        // Five asterisks plus eight random letters, e.g. "*****kdmsoqpz". Each part opens with
        // "--" plus the boundary, and the body ends with "--" plus the boundary plus "--".
        final String boundary = "*****" + randomString(8);
        String key = s3Key;

        if ( !credentials.getKey().equals( "" ) )
        {
            // A non-empty credential key acts as a path prefix. For example, "uploads" with s3Key
            // "docs/a.png" gives "uploads/docs/a.png".
            key = credentials.getKey() + "/" + s3Key;
        }

        String url = credentials.getUrl();

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        // Send multipart request
        try
        {
            connection = ( HttpURLConnection ) new URL( url ).openConnection();

            connection.setDoInput( true );
            connection.setDoOutput( true );
            connection.setUseCaches( false );

            // 60 seconds each for connecting and for reading.
            connection.setConnectTimeout( 60000 );
            connection.setReadTimeout( 60000 );

            connection.setRequestMethod( "POST" );
            connection.setRequestProperty( "Connection", "Keep-Alive" );
            connection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=" + boundary );

            outputStream = new DataOutputStream( new BufferedOutputStream( connection.getOutputStream() ) );

            //Create value inputs
            writeFormField( outputStream, endline, twoHyphens, boundary, "key", key );
            writeFormField( outputStream, endline, twoHyphens, boundary, "acl", "private" );
            writeFormField( outputStream, endline, twoHyphens, boundary, "AWSAccessKeyId",
                    credentials.getAwsAccessKeyId() );
            writeFormField( outputStream, endline, twoHyphens, boundary, "policy", credentials.getPolicy() );
            writeFormField( outputStream, endline, twoHyphens, boundary, "signature", credentials.getSignature() );

            // Write file
            outputStream.writeBytes( twoHyphens + boundary + endline );
            outputStream.writeBytes( "Content-Disposition: form-data; name=\"file\"" + endline );
            outputStream.writeBytes( "Content-Type: application/octet-stream" + endline );
            outputStream.writeBytes( "Content-Transfer-Encoding: binary" + endline );

            // A negative length means unknown, so the Content-Length header for the part is left
            // out.
            if ( streamLength >= 0 )
            {
                outputStream.writeBytes( "Content-Length: " + streamLength + endline );
            }

            outputStream.writeBytes( endline );

            final int maxBufferSize = 1024 * 64;
            int bufferSize;

            if ( streamLength >= 0 )
            {
                // The buffer is never larger than the stream. A length of 1000 gives 1000 bytes,
                // and 200000 gives 65536. A length of 0 gives an empty buffer, so the loop below
                // writes nothing.
                bufferSize = ( int ) Math.min( streamLength, maxBufferSize );
            }
            else
            {
                bufferSize = maxBufferSize;
            }

            byte[] buffer = new byte[ bufferSize ];

            // Copies until read returns -1 at the end of the stream, or 0, which only happens with
            // a zero-size buffer.
            for ( int bytesRead = inputStream.read( buffer, 0, bufferSize ); bytesRead > 0; bytesRead = inputStream.read( buffer, 0, bufferSize ) )
            {
                outputStream.write( buffer, 0, bytesRead );
            }

            // This CRLF ends the file data before the closing delimiter.
            outputStream.writeBytes( endline );
            outputStream.writeBytes( twoHyphens + boundary + twoHyphens + endline );

            outputStream.flush();
            // The request body must be complete and closed before the response is read below.
            outputStream.close();
        }
        catch ( Exception e )
        {
            if ( Environment.isCommunicationDebug() )
            {
                Log.e( "AmazonS3Upload", "UploadService Runnable:Client Request error", e );
            }
            // A write failure marks the upload failed but still falls through, so the response
            // check and disconnect still run.
            status = false;
            if ( outputStream != null )
            {
                try
                {
                    outputStream.close();
                }
                catch ( IOException closeError )
                {
                    if ( Environment.isCommunicationDebug() )
                    {
                        Log.e( "AmazonS3Upload", "Error while closing output stream", closeError );
                    }
                }
            }
        }

        // Check response
        try
        {
            if ( connection == null )
            {
                // Null only when the URL could not be opened, e.g. a malformed URL from the
                // credentials.
                status = false;
                if ( Environment.isCommunicationDebug() )
                {
                    Log.e( "AmazonS3Upload", "Url connection is null. Request failed for S3 Upload" );
                }
            }
            else if ( connection.getResponseCode() < 200 || connection.getResponseCode() >= 300 )
            {
                // Only 200–299 passes. For example, 201 or 204 succeeds, while 301 or 403 fails.
                status = false;

                if ( Environment.isCommunicationDebug() )
                {
                    Log.e( "AmazonS3Upload", "Response error Code:" + connection.getResponseCode() + " " + connection.getResponseMessage() );
                }
            }
        }
        catch ( IOException e )
        {
            status = false;
            if ( Environment.isCommunicationDebug() )
            {
                Log.e( "AmazonS3Upload", "Connection error", e );
            }
        }

        if ( connection != null )
        {
            // Runs on every path where a connection was opened, whether the upload succeeded or
            // failed.
            connection.disconnect();
        }

        return status;
    }

    /**
     * Writes one text part: a delimiter line, headers, a blank line, then the value and a CRLF.
     * writeBytes keeps only the low byte of each char, so only ASCII values arrive intact.
     */
    private void writeFormField(DataOutputStream outputStream, String endline, String twoHyphens, String boundary, String name, String value) throws IOException {
        outputStream.writeBytes(twoHyphens + boundary + endline);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + endline);
        outputStream.writeBytes("Content-Type: text/plain; charset=US-ASCII" + endline);
        outputStream.writeBytes("Content-Transfer-Encoding: 8bit" + endline);
        outputStream.writeBytes(endline);
        outputStream.writeBytes(value + endline);
    }
}
