package com.nornera.android.core.exception;

import org.json.JSONObject;

public class NorneRaException extends Exception
{
	/**
	 * Transient, so the extras are lost when the exception is serialized.
	 */
	private transient JSONObject extras;

	public NorneRaException()
	{
		super();
	}

	public NorneRaException( String error )
	{
		super( error );
	}

	public NorneRaException( String error, Throwable throwable )
	{
		super( error, throwable );
	}

	public NorneRaException( Throwable throwable )
	{
		super( throwable );
	}

	public String getFormattedMessage()
	{
		return getFormattedMessage( this );
	}

	/**
	 * Uses the message if there is one, otherwise walks the cause chain. A null-message Foo caused
	 * by Bar("x") gives "Foo: Cause: Bar: x". A null throwable gives "null", and a throwable with
	 * no message and no cause gives its toString().
	 */
	public static String getFormattedMessage( Throwable throwable )
	{
		if ( throwable != null )
		{
			if ( throwable.getMessage() != null )
			{
				return throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
			}
			else if ( throwable.getCause() != null )
			{
				return throwable.getClass().getSimpleName() + ": Cause: " + getFormattedMessage(throwable.getCause());
			}
		}
		return throwable + "";
	}

	public JSONObject getExtras()
	{
		return extras;
	}

	public void setExtras( JSONObject extras )
	{
		this.extras = extras;
	}

	/**
	 * Verifies if a exception was thrown unexpectedly by the code.
	 * It can be either an {@link NorneRaUnhandledException}, or any other exception
	 * besides {@link NorneRaException}.
	 */
	public static boolean isUnhandledError(Throwable throwable)
	{
		// A null throwable is not an NorneRaException, so it counts as unhandled.
		return throwable instanceof NorneRaUnhandledException || !(throwable instanceof NorneRaException);
	}
}
