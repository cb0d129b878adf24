/*
 * Performs a request with HttpURLConnection and reports failures through the returned response
 * instead of throwing. run first tries the cache, then checks network availability, configures and
 * connects the connection, and reads the response. The body goes either into memory or, when the
 * params ask to store data, straight into a cache file whose path becomes the response body.
 * Unsuccessful statuses get an error attached, and successful in-memory responses may be cached
 * afterwards. The connection field lets shutdown disconnect on every exit, and a cancel seen at
 * any checkpoint makes run return null.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.HttpUrlConnectionResponse;
import com.nornera.android.core.communication.responses.ResponseData;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.Stopwatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpUrlConnectionRequest extends HttpRequest
{
  private static final String logTag = LogHelper.getTag( HttpUrlConnectionRequest.class.getSimpleName() );

  /**
   * Stays null when the response comes from the cache.
   */
  private HttpURLConnection connection;

  public HttpUrlConnectionRequest (HttpRequestParams params, ErrorHandlerManager errorHandler)
  {
    super( params, errorHandler );
  }

  @Override
  public UrlResponse run ()
  {
    String url = null;
    HttpUrlConnectionResponse response = null;

    try
    {
      if( isCanceled() )
      {
        // Returning inside the try still runs shutdown in finally but skips the FINISHED
        // assignment below, so the state stays CANCELED.
        return null;
      }

      mParams.buildUrl();

      if ( mParams.isCacheEnabled() )
      {
        // A hit skips the network branch entirely, including the availability check.
        response = getCachedResponse();
      }

      if ( response == null )
      {
        // get and validate the new url
        url = mParams.getUrl();

        // if the network is unavailable, there is no point to continue this request
        NetworkAccessTools.validateNetworkAvailable(mParams.getContext());

        // configure the connection
        String method = mParams.getMethod();
        connection = (HttpURLConnection) new URL( url ).openConnection();
        // Read and connect timeouts are 15000 ms, i.e. 15 seconds each.
        connection.setReadTimeout( 15000 );
        connection.setConnectTimeout( 15000 );
        connection.setInstanceFollowRedirects( true );
        connection.setRequestMethod( method );

        // set the headers
        for ( Map.Entry<String, String> header : mParams.getHeaders().entrySet() )
        {
          connection.setRequestProperty( header.getKey(), header.getValue() );
        }

        // set the request body
        byte[] requestBody = mParams.getBody();
        if ( requestBody != null )
        {
          // Only an exact "gzip" value compresses the body; the header itself is sent unchanged,
          // as set above.
          if ( mParams.getHeaders().containsKey( "Content-Encoding" ) && mParams.getHeaders().get( "Content-Encoding" ).equals( "gzip" ) )
          {
            requestBody = HttpUtils.gzip( requestBody );
          }
          connection.setDoOutput( true );
          // Getting the output stream connects implicitly, so the request is already under way
          // before connect() below.
          connection.getOutputStream().write( requestBody );
        }

        if ( Environment.isCommunicationDebug() )
        {
          print();
        }

        // start counting the time
        Stopwatch timer = new Stopwatch();

        // Each cancel check between blocking steps returns null and leaves the state CANCELED;
        // finally still disconnects.
        if ( isCanceled() )
        {
          return null;
        }

        // connect to url
        connection.connect();

        if ( isCanceled() )
        {
          return null;
        }

        // get the result
        response = readResponse( connection );

        if ( isCanceled() )
        {
          return null;
        }

        response.setRequestedUrl( url );

        // handle errors
        if ( !response.isSuccessful() )
        {
          // The error is attached rather than thrown, so the caller still receives the response
          // with its status.
          NorneRaException error = handleError( url, response );
          response.setErrorReceived( error );
        }
        else if ( mParams.isResponseCacheable() && !mParams.shouldStoreData() )
        {
          // Data streamed to disk was already stored by readAndCacheStream, so only in-memory
          // bodies are cached here.
          cacheResponse( connection, response.getResponseBytes() );
        }

        if ( Environment.isCommunicationDebug() )
        {
          Log.d( logTag, "Request at " + mParams.getUrl() + " finished in " + timer.getElapsedTime() + " milliseconds." );
          response.print();
        }
      }

    }
    catch ( Throwable thr )
    {
      // Any Throwable, such as an IOException while connecting or reading, becomes a response
      // carrying only the mapped error.
      NorneRaException error = handleError( mParams.getUrl(), thr );
      response = new HttpUrlConnectionResponse( error );
    }
    finally
    {
      // Runs on every exit, early null returns included.
      shutdown();
    }

    // A cancel that arrives after the last checkpoint still yields null, but either way the state
    // ends as FINISHED here.
    if ( isCanceled() )
    {
      state = LoadState.FINISHED;
      return null;
    }
    else
    {
      state = LoadState.FINISHED;
      return response;
    }
  }

  private HttpUrlConnectionResponse readResponse ( HttpURLConnection connection ) throws IOException
  {
    // The cast selects the ResponseData constructor for a null argument.
    HttpUrlConnectionResponse resp = new HttpUrlConnectionResponse( (ResponseData) null );

    // read the headers
    resp.setHeaders( connection.getHeaderFields() );

    // read the content type
    String contentType = connection.getContentType();
    if ( contentType != null )
    {
      // Drops parameters; for example, "text/html; charset=UTF-8" becomes "text/html".
      resp.setContentType( contentType.split( ";" )[0].trim() );
    }

    // read the status code and message
    try
    {
      resp.setStatusCode( connection.getResponseCode() );
      resp.setStatusMessage( connection.getResponseMessage() );
    }
    catch ( IOException e )
    {
      // An IOException whose message mentions missing authentication challenges becomes a 401
      // Unauthorized status; any other is rethrown to run's catch.
      if ( e.getMessage() != null && e.getMessage().contains( "No authentication challenges" ) )
      {
        resp.setStatusCode( 401 );
        resp.setStatusMessage( "Unauthorized" );
      }
      else
      {
        throw e;
      }
    }

    resp.setResponseData( readResponseData( resp, connection ) );

    return resp;
  }

  private ResponseData readResponseData ( HttpUrlConnectionResponse response, HttpURLConnection connection ) throws IOException
  {
    ResponseData responseData;
    // Unsuccessful responses are read from the error stream, which may be null; readStream then
    // returns empty data.
    InputStream inputStream = response.isSuccessful() ? connection.getInputStream() : connection.getErrorStream();

    // Only successful responses go to disk; error bodies are always read into memory, where
    // parseJson can reach their bytes.
    if ( response.isSuccessful() && mParams.shouldStoreData() )
    {
      // direct output to disk
      responseData = readAndCacheStream( inputStream );
    }
    else
    {
      responseData = readStream( inputStream );
    }

    return responseData;
  }

  /**
   * Reads 4 KiB chunks until the end of the stream or a cancellation. A cancel keeps only the
   * bytes read so far, and a null stream yields empty data.
   */
  private ResponseData readStream ( InputStream inputStream ) throws IOException
  {
    ResponseData responseData = new ResponseData();

    if ( inputStream != null )
    {
      int bytesRead;
      byte[] partialData = new byte[4 * 1024];

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      try
      {
        while ( !isCanceled() )
        {
          bytesRead = inputStream.read( partialData );
          if ( bytesRead == -1 )
          {
            break;
          }
          byteArrayOutputStream.write( partialData, 0, bytesRead );
        }

        byte[] bytes = byteArrayOutputStream.toByteArray();
        responseData.setBytes( bytes );
        responseData.setResponseSize( bytes.length );
      }
      finally
      {
        inputStream.close();
      }
    }

    return responseData;
  }

  /**
   * Streams into key.temp and renames it to the key only if not canceled. In finally it deletes
   * any temp file still present, so a canceled or failed download leaves no partial file. The
   * response bytes are then the cached file's absolute path in UTF-8, not its content.
   */
  private ResponseData readAndCacheStream ( InputStream inputStream ) throws IOException
  {
    ResponseData responseData = new ResponseData();

    CacheManager cacheManager = mParams.getCacheConfig().getCacheManager();
    String cacheKey = mParams.getCacheConfig().getKey();
    File tempCacheFile = cacheManager.getTempFile( cacheKey );
    if ( tempCacheFile.exists() )
    {
      // Removes a leftover from an earlier attempt so that createNewFile can succeed.
      tempCacheFile.delete();
    }
    boolean success = tempCacheFile.createNewFile();

    if ( success && inputStream != null )
    {
      int bytesRead;
      byte[] partialData = new byte[4 * 1024];
      FileOutputStream fileOutputStream = new FileOutputStream( tempCacheFile );
      try
      {
        while ( !isCanceled() )
        {
          bytesRead = inputStream.read( partialData );
          if ( bytesRead == -1 )
          {
            break;
          }
          fileOutputStream.write( partialData, 0, bytesRead );
          // The size accumulates per chunk; for example, 4096 + 4096 + 1000 = 9192 bytes.
          responseData.setResponseSize( responseData.getResponseSize() + bytesRead );
        }

        if ( !isCanceled() )
        {
          cacheManager.setTempFileCompleted( cacheKey );
        }
      }
      finally
      {
        // get rid of the temporary file, if it still exists
        if ( tempCacheFile.exists() )
        {
          tempCacheFile.delete();
        }
        fileOutputStream.close();
        inputStream.close();
      }

      // Looked up by the final key and registered with the cache.
      File diskCacheFile = cacheManager.getFile( cacheKey );
      cacheManager.put( diskCacheFile );

      // add file path to response string
      responseData.setBytes( diskCacheFile.getAbsolutePath().getBytes( "UTF-8" ) );
    }
    else
    {
      // A failed file creation or a null stream marks the request canceled before throwing, so run
      // catches the IOException and then returns null.
      cancel();
      throw new IOException();
    }


    return responseData;
  }

  @Override
  public void shutdown ()
  {
    super.shutdown();
    // Null-checked because cached responses never open a connection.
    if ( connection != null )
    {
      connection.disconnect();
    }
  }

  /**
   * Returns null on a miss. With store-data params the body is the cached file's path in UTF-8,
   * matching readAndCacheStream; otherwise it is the stored bytes, which are null if the read
   * fails.
   */
  private HttpUrlConnectionResponse getCachedResponse () throws IOException
  {
    CacheConfig config = mParams.getCacheConfig();
    CacheManager cacheManager = config.getCacheManager();
    boolean cached = cacheManager.isCached( config.getKey() );
    if ( cached )
    {
      byte[] data;
      if ( mParams.shouldStoreData() )
      {
        String filepath = cacheManager.getFilePath( config.getKey() );
        data = filepath.getBytes( "UTF-8" );
      }
      else
      {
        data = cacheManager.get( config.getKey() );
      }

      if ( Environment.isCommunicationDebug() )
      {
        Log.d( logTag, "Request at " + mParams.getUrl() + " finished with cached value" );
      }

      ResponseData responseData = new ResponseData( data, 0, true );
      return new HttpUrlConnectionResponse( responseData );
    }

    return null;
  }

  /**
   * Skips caching when Cache-Control contains no-cache or no-store in any letter case. For
   * example, "No-Store, max-age=0" is skipped while "max-age=60" is cached. Lowercasing with
   * Locale.US keeps the match independent of the device language.
   */
  private void cacheResponse ( HttpURLConnection connection, byte[] bytes )
  {
    // don't cache, if response has 'cache-control' that restricts the caching
    String cacheControl = connection.getHeaderField( "Cache-Control" );
    if ( cacheControl != null )
    {
      cacheControl = cacheControl.toLowerCase( Locale.US );
      if ( cacheControl.contains( "no-cache" ) || cacheControl.contains( "no-store" ) )
      {
        return;
      }
    }

    if ( Environment.isCommunicationDebug() )
    {
      Log.d( logTag, "Caching response for url " + mParams.getUrl() );
    }

    mParams.getCacheConfig().getCacheManager().put( mParams.getCacheConfig().getKey(), bytes );
  }
}
