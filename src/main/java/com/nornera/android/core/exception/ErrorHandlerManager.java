package com.nornera.android.core.exception;

import android.util.Log;

import com.nornera.android.core.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the error response and loops through the available
 * exception handlers to handle the error, if exists.
 */
public final class ErrorHandlerManager
{
	/**
	 * Tag used for debug logging of the raw errors array.
	 */
	private static final String logTag = ErrorHandlerManager.class.getSimpleName();

	private final List<ErrorHandler> handlers = new ArrayList<>();

	/**
	 * Adds an error handler to a list
	 *
	 * @param handler custom error handler
	 */
	public void addErrorHandler( ErrorHandler handler )
	{
		handlers.add( handler );
	}

	public void add( ErrorHandler handler )
	{
		addErrorHandler( handler );
	}

	/**
	 * Handles a request error response
	 *
	 * @param response response to be handled for error
	 * @return handled exception
	 * @throws JSONException error
	 */
	public NorneRaException responseHandler( JSONObject response ) throws JSONException
	{
		// Returns null when the response has no "errors" key or the array is empty.
		if ( response.has( "errors" ) )
		{
			JSONArray errors = response.getJSONArray( "errors" );
			if ( Environment.isCommunicationDebug() )
			{
				Log.d( logTag, "Response errors: " + errors );
			}
			if ( errors.length() > 0 )
			{
				// The first error whose handler throws wins; its exception carries the whole
				// response as extras.
				for ( int i = 0; i < errors.length(); i++ )
				{
					try 
					{
						dispatchError( errors.getString( i ) );
					} 
					catch (NorneRaException e)
					{
						e.setExtras( response );
						return e;
					}
				}
				// No handler threw, so this generic exception names only the first error and has
				// no extras.
				return new NorneRaException( "Request error: " + errors.getString( 0 ) );
			}
		}
		return null;
	}

	private void dispatchError( String error ) throws NorneRaException
	{
		// Only the text before the first '#' reaches the handlers, e.g. "auth.token#x" becomes
		// "auth.token", with domain "auth". An empty or all-dot error makes nextToken throw
		// NoSuchElementException, which is not caught here.
		error = error.split( "#" , 2 )[0];
		String domain = new StringTokenizer( error, "." ).nextToken();

		// Handlers run in the order they were added. Several may match one domain, but the first
		// that throws ends the loop.
		for ( ErrorHandler handler : handlers )
		{
			if ( handler.shouldHandler( domain ) )
			{
				handler.handle( error );
			}
		}
	}
}
