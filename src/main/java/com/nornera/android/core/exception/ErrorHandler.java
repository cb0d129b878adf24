package com.nornera.android.core.exception;

/**
 * Custom error response handler.
 */
public abstract class ErrorHandler
{
	/**
	 * Checks if the handler should handle an error for a given domain
	 *
	 * @param domain the error domain
	 * @return true if it should be handled
	 */
	public abstract boolean shouldHandler( String domain );

	/**
	 * Implementation that performs the actual handling
	 *
	 * @param error error message
	 * @throws NorneRaException error
	 */
	public abstract void handle( String error ) throws NorneRaException;
}
