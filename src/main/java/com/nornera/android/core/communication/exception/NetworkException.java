package com.nornera.android.core.communication.exception;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.Validator;

import java.net.URI;

/**
 * url holds the request address when a constructor or setUrl supplied it; otherwise it stays null.
 */
public class NetworkException extends NorneRaException
{

	private String url;

	NetworkException() {
	}

	public NetworkException ( String message )
	{
		super( message );
	}

	/**
	 * Builds the message with the url where the error occurred.
	 */
	public NetworkException ( String message, String errorString )
	{
		super( message + " at url " + errorString );
		this.url = errorString;
	}

	/**
	 * Builds the message with the url where the error occurred, keeping the cause.
	 */
	NetworkException ( String message, String errorString, Throwable thr )
	{
		super( message + " at url " + errorString, thr );
		this.url = errorString;
	}

	/**
	 * generic exception
	 */
	public NetworkException ( String message, Throwable throwable )
	{
		super( message, throwable );
		// Wrapping another NetworkException carries its url over; any other cause leaves url null.
		if (throwable instanceof NetworkException)
		{
			NetworkException exception = (NetworkException) throwable;
			this.url = exception.getUrl();
		}
	}

	/**
	 * Utility constructor, handle message with the url.
	 * Can be used in order to pass the request url to the error.
	 */
	public NetworkException ( Exception exception, String errorUrl )
	{
		super( buildExceptionMessage( exception, errorUrl ), exception );
		// The url is stored even when it failed to parse and was left out of the message.
		url = errorUrl;
	}

	/**
	 * Utility constructor, handle the url and Status code.
	 * Can be used in order to pass the request url to the error.
	 */
	public NetworkException ( String statusMessage, int statusCode, String errorUrl )
	{
		super( buildStatusMessage( statusMessage, statusCode, errorUrl ) );
		url = errorUrl;
	}
	
	// ---------------------------------- Getters and Setters ----------------------------------//
	
	public String getUrl ()
	{
		return url;
	}
	
	public void setUrl ( String url )
	{
		this.url = url;
	}
	
	// ------------------------------------- Utility methods -----------------------------------//
	
	/**
	 * Build the proper exception status message using the status message and code.
	 *
	 * @return the exception message
	 */
	private static String buildStatusMessage ( String statusMessage, int statusCode, String errorUrl )
	{
		// sanitize url error
		if( !Validator.isNullOrEmpty( errorUrl ) )
		{
			try
			{
				URI uri = new URI( errorUrl );
				return statusCode + " " + statusMessage + " from url " + uri;
			}
			catch( Exception e )
			{
				/* keep default implementation */
			}
		}
		
		return statusCode + " " + statusMessage;
	}
	
	/**
	 * Build the proper message according to the exception and custom url input.
	 *
	 * @param exception  the exception that should be handled
	 * @param errorUrl   the url where the error occurred
	 * @return the exception message
	 */
	private static String buildExceptionMessage ( Exception exception, String errorUrl )
	{
		// sanitize url error
		if( !Validator.isNullOrEmpty( errorUrl ) )
		{
			// Same rule as for status messages. A parse failure is logged in debug mode, and the
			// message falls back to the formatted exception alone.
			try
			{
				URI uri = new URI( errorUrl );
				return getFormattedMessage( exception ) + " from url " + uri;
			}
			catch( Exception e )
			{
				if( Environment.isCommunicationDebug() )
				{
					Log.w( logTag, e );
				}
				
				// keep default implementation
			}
		}
		
		return getFormattedMessage( exception );
	}
	
	private final static String logTag = NetworkException.class.getSimpleName();
}
