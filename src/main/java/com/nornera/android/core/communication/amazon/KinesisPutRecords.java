package com.nornera.android.core.communication.amazon;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.exception.KinesisPutRecordsException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.BinaryUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * A wrapper class for the Kinesis' 'PutRecords' method.
 * <p/>
 * It makes use of AWS Signature V4 authorization signing and creates a Kinesis payload with the Base64 encoded data.
 * This 'PutRecords' method can transport up to 500 data items at a time, each of them
 * associated with a 'Partition Key'.
 */
public class KinesisPutRecords
{

    /**
     * Content header for the request.
     */
    protected static final String CONTENT_TYPE = "application/x-amz-json-1.1";

    /**
     * Kinesis' PutRecords method signature.
     */
    protected static final String AMZ_TARGET = "Kinesis_20131202.PutRecords";

    /**
     * Logging tag
     */
    private static final String LOG_TAG = LogHelper.getTag( KinesisPutRecords.class );

    /**
     * Kinesis' default maximum record number.
     */
    public static final int REQUEST_LIMIT = 500;

    /**
     * Takes a list of records and uploads them to Amazon Kinesis stream. This is a synchronous call and will
     * block until result is returned.
     * <p/>
     * Between 1 and 500 records are accepted per request. All of them are associated
     * to the given PartitionKey.
     *
     * @param context      Application context.
     * @param streamName   The name of the target stream.
     * @param partitionKey The partition key of the records.
     * @param records      The payload in form of string objects to be sent to the stream. Between 1 and 500 records are accepted per request.
     * @param regionName   The AWS service region name.
     * @param awsAccessKey The Amazon AWS access key ID.
     * @param awsSecretKey The Amazon AWS secret key.
     * @throws NorneRaException If any error occurs with the request.
     */
    public static void put( Context context, String streamName, String partitionKey, List<String> records, String regionName, String awsAccessKey, String awsSecretKey ) throws NorneRaException
    {

        // The record count is checked before anything is built or sent. Both limit errors are
        // thrown to the caller synchronously.
        if ( records.size() > REQUEST_LIMIT )
        {
            throw new KinesisPutRecordsException( "Kinesis 'PutRecords' method only accepts " + REQUEST_LIMIT + " records, but " + records.size() + " records were given." );
        }

        if ( records.size() == 0 )
        {
            throw new KinesisPutRecordsException( "Kinesis 'PutRecords' required at least one record, but no records were given." );
        }

        // URL, body and signature are only computed when the builder's build() runs.
        Communication.executeSync(buildPutRecordsRequest( context, streamName, partitionKey, records, regionName, awsAccessKey, awsSecretKey ) );
    }


    private static HttpRequestBuilder<Void> buildPutRecordsRequest( final Context context, final String streamName,
                                                                    final String partitionKey, final List<String> records,
                                                                    final String regionName, final String awsAccessKey,
                                                                    final String awsSecretKey )
    {
        return new HttpRequestBuilder<Void>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                // The body must exist before signing because its hash goes into the signature. It
                // must then be sent exactly as built.
                final URL endpointUrl = getEndpointUrl( regionName );
                final String body = getJsonBody( streamName, partitionKey, records );
                final HashMap<String, String> headers = getSignedHeaders( endpointUrl, body, regionName, awsAccessKey, awsSecretKey );
                HttpRequestParams httpRequestParams = new HttpRequestParams( context, RestfulMethod.post( endpointUrl.toString() ) );
                httpRequestParams.setHeaders( headers );
                httpRequestParams.setBody( body );
                return httpRequestParams;
            }

            // The response bytes are discarded, and put returns nothing on success.
            @Override
            public Void convert( byte[] data ) throws Throwable
            {
                return null;
            }
        };
    }

    /**
     * Creates a URL for Kinesis service.
     *
     * @param regionName The AWS region name.
     * @return URL pointing to Kinesis service.
     * @throws RuntimeException Thrown if an invalid URL is built from provided region.
     */
    protected static URL getEndpointUrl( String regionName )
    {
        try
        {
            return new URL( "https://kinesis." + regionName + ".amazonaws.com/" );
        }
        catch ( MalformedURLException e )
        {
            // The cause is not chained and only its message is kept. Because the exception is
            // unchecked, build() fails with it.
            throw new RuntimeException( "Unable to parse service endpoint: " + e.getMessage() );
        }
    }

    /**
     * Creates a JSON body for Kinesis service.
     *
     * @param streamName   Kinesis stream name.
     * @param partitionKey The partition key of the records.
     * @param dataItems    String list of data items.
     * @return 'PutRecords' compatible JSON object to be used in body.
     * @throws UnsupportedEncodingException Thrown in case it cannot encode data items to UTF8.
     */
    protected static String getJsonBody( String streamName, String partitionKey, List<String> dataItems ) throws UnsupportedEncodingException
    {
        String jsonRecords;
        try
        {
            jsonRecords = getJsonRecords( dataItems, partitionKey );
        }
        catch ( UnsupportedEncodingException e )
        {
            if ( Environment.isCommunicationDebug() )
            {
                Log.w( LOG_TAG, "UTF-8 encoding is not supported.", e );
            }
            throw e;
        }
        // streamName is inserted without JSON escaping, so it must not contain quotes or
        // backslashes.
        return String.format(
                "{\"StreamName\":\"%s\",\"Records\":[%s]}",
                streamName,
                jsonRecords );
    }

    /**
     * Creates the map of headers to be used for authorization signing. It is done through
     * AWS4SignerForAuthorizationHeader.
     *
     * @param endpointUrl  The returned URL from "getEndpointUrl" method.
     * @param bodyJson The returned JSON from "getJsonBody" method.
     * @param regionName The AWS service region name.
     * @param awsAccessKey The AWS access key ID.
     * @param awsSecretKey The AWS secret key.
     * @return A map of headers ready to be used for authorization.
     */
    protected static HashMap<String, String> getSignedHeaders( URL endpointUrl, String bodyJson, String regionName, String awsAccessKey, String awsSecretKey )
    {
        // Hex-encoded hash of the exact body string. Any change to the body after this point makes
        // the signature invalid.
        String contentHash = BinaryUtils.toHex( AWS4SignerForAuthorizationHeader.hash( bodyJson ) );
        HashMap<String, String> headers = new HashMap<String, String>();
        // Headers put into the map before signing are part of the signature input. Authorization
        // is added afterwards because it cannot sign itself.
        headers.put( "content-type", KinesisPutRecords.CONTENT_TYPE );
        headers.put( "x-amz-target", KinesisPutRecords.AMZ_TARGET );

        AWS4SignerForAuthorizationHeader signer = new AWS4SignerForAuthorizationHeader( endpointUrl, "POST", "kinesis", regionName );
        // PutRecords has no query parameters, so null is passed for them.
        String authorization = signer.computeSignature( headers, null, contentHash, awsAccessKey, awsSecretKey );
        headers.put( "Authorization", authorization );

        return headers;
    }

    /**
     * Creates a comma separated list of JSON records to be sent through Kinesis.
     * ie: {record1},{record2}...{record500}
     *
     * @param dataItems List of strings.
     * @param partitionKey The partition key of the records.
     * @return JSON String containing a list of data items to be uploaded to Kinesis.
     * @throws UnsupportedEncodingException Thrown in case it cannot encode data items to UTF8.
     */
    protected static String getJsonRecords( List<String> dataItems, String partitionKey ) throws UnsupportedEncodingException
    {
        int length = dataItems.size();
        StringBuilder dataArray = new StringBuilder();
        for ( int i = 0; i < length; i++ )
        {
            // Each item is UTF-8 encoded, then Base64 encoded with NO_WRAP so no line breaks end
            // up inside the JSON string. Example: "hi" becomes "aGk=". partitionKey is inserted
            // unescaped, like streamName.
            String base64data = Base64.encodeToString( dataItems.get( i ).getBytes( "UTF-8" ), Base64.NO_WRAP );
            dataArray.append( String.format(
                    "{\"PartitionKey\":\"%s\",\"Data\":\"%s\"}",
                    partitionKey,
                    base64data ) );
            // Commas go only between records, so a single record yields no comma.
            if ( i != length - 1 )
            {
                dataArray.append( "," );
            }
        }
        return dataArray.toString();
    }

}
