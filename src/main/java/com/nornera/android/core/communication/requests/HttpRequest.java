/*
 * Base for one HTTP call. It holds the request parameters, a load state shared between the thread
 * running the request and any thread that cancels it, and an optional error handler. Subclasses
 * implement run and call handleError, and buildError turns either a received response or a thrown
 * error into a NorneRaException case by case. Cancelling only changes the state, which run
 * implementations see by polling isCanceled.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.LogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequest
{
  private final static String logTag = LogHelper.getTag( HttpRequest.class.getSimpleName() );

  protected final HttpRequestParams mParams;

  /**
   * Volatile so that a cancel() from another thread is seen by the thread polling isCanceled
   * inside run.
   */
  volatile LoadState state;
  /**
   * May be null, in which case no response body is handed to it.
   */
  private final ErrorHandlerManager errorHandler;

  HttpRequest ( HttpRequestParams params, ErrorHandlerManager errorHandler )
  {
    mParams = params;
    state = LoadState.INACTIVE;
    this.errorHandler = errorHandler;
  }

  public void removeCached ()
  {
    // Does nothing when caching is disabled.
    if ( mParams.getCacheConfig().isEnabled() )
    {
      mParams.getCacheConfig().getCacheManager().clear( mParams.getCacheConfig().getKey() );
    }
  }

  public void cancel ()
  {
    // Does not interrupt I/O in progress; it only changes what isCanceled reports.
    state = LoadState.CANCELED;
  }

  public boolean isFinished ()
  {
    return state == LoadState.FINISHED;
  }

  public boolean isRunning ()
  {
    return state == LoadState.RUNNING;
  }

  public boolean isCanceled ()
  {
    return state == LoadState.CANCELED;
  }

  /**
   * Closes any opened resources, if any. Subclasses should override this method in order to implement that if needed.
   *
   */
  public void shutdown()
  {
    // no-op
  }

  public abstract UrlResponse run ();

  protected NorneRaException handleError ( String url, Throwable error )
  {
    return buildError( url, null, error );
  }

  protected NorneRaException handleError ( String url, UrlResponse response )
  {
    return buildError( url, response, null );
  }

  /**
   * A response takes precedence over a throwable; with neither, a generic NetworkException is
   * returned.
   */
  private NorneRaException buildError ( String url, UrlResponse response, Throwable error )
  {
    if ( response != null )
    {
      // Checked before the error handler, so an unauthorized response always becomes
      // UnauthorizedException whatever its body.
      if ( response.isUnauthorized() )
      {
        return new UnauthorizedException( "Unauthorized: " + response.getStatusCode() );
      }

      if ( errorHandler != null )
      {
        try
        {
          JSONObject json = parseJson( response );
          if ( json != null )
          {
            // If the handler returns null for this JSON, the status-based exception below is used.
            NorneRaException exception = errorHandler.responseHandler( json );
            if ( exception != null )
            {
              return exception;
            }
          }
        }
        catch ( JSONException | IOException e )
        {
          // A body labelled JSON that fails to parse yields a NetworkException wrapping the parse
          // error.
          return new NetworkException( e, url );
        }
      }

      // For example, status 404 with message Not Found at a valid url gives "404 Not Found from
      // url …".
      return new NetworkException( response.getStatusMessage(), response.getStatusCode(), url );
    }
    else if ( error != null )
    {
    	// Tested before IOException because both timeout types are IOExceptions and would
    	// otherwise fall into the generic branch.
    	if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException)
	    {
		    return new TimeoutException(NorneRaException.getFormattedMessage(error), url, error);
	    }
      else if (error instanceof NetworkUnavailableException)
      {
	      // Already an NorneRaException, so it is returned as is with its details kept.
	      return (NetworkUnavailableException) error;
      }
      else if (error instanceof IOException)
      {
	      return new NetworkException(NorneRaException.getFormattedMessage(error) + " at url " + url, error);
      }
      else
      {
        // Anything that is not an IOException, such as a RuntimeException, lands here.
        return new NorneRaUnhandledException( NorneRaException.getFormattedMessage( error ), error );
      }
    }
    return new NetworkException( "An unexpected flow occurred. No HttpResponse nor error was received" );
  }

  /**
   * Returns null for an empty body or a non-JSON content type. contains() also matches values with
   * parameters, such as "application/json; charset=utf-8", and the bytes are always decoded as
   * UTF-8.
   */
  private JSONObject parseJson ( UrlResponse response ) throws IOException, JSONException
  {
    if( response.getResponseBytes() == null || response.getResponseBytes().length == 0 )
    {
      return null;
    }

    String contentType = response.getContentType();
    if ( contentType != null && contentType.contains( "application/json" ) )
    {
      String data = new String( response.getResponseBytes(), "UTF-8" );
      return new JSONObject( data );
    }
    return null;
  }

  public HttpRequestParams getParams ()
  {
	  return mParams;
  }

  public LoadState getState()
  {
    return this.state;
  }

  protected void print () throws UnsupportedEncodingException
  {
    Log.d( logTag, "Request " + mParams.getMethod() + " at " + mParams.getUrl() );
    Log.d( logTag, "Request Headers: " + mParams.getHeaders() );
    if( mParams.getBody() != null )
    {
      // The body text is logged only when the params mark it readable; otherwise only its size is
      // logged.
      Log.d( logTag, "Request Body: Size: " + mParams.getBody().length + ( mParams.isBodyReadable() ? "bytes, Content:  " + mParams.getBodyAsString() : "" ) );
    }
  }
}
