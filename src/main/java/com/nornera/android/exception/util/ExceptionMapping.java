/*
 * Converts any Throwable into a NorneRaAPIException with a user-facing message and logs the
 * result. parseException delegates to parseExceptionAux and then logs, so every mapped result is
 * logged, including the one made for null. parseExceptionAux tests exception families in a fixed
 * order, and the first match wins. Within each family the specific subtypes are tested before the
 * family's generic message. A throwable that matches no family falls through to the
 * RuntimeException, Error and final fallback checks.
 */
package com.nornera.android.exception.util;

import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.exception.AdvertisementsUnavailableException;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.exception.NorneRaUnavailableException;
import com.nornera.android.exception.InvalidAndroidSDKVersion;
import com.nornera.android.exception.MapInvalidImageException;
import com.nornera.android.exception.NetworkUnavailableException;
import com.nornera.android.exception.RetailException;
import com.nornera.android.exception.RetailMapException;
import com.nornera.android.exception.RetailMapImageInvalidException;
import com.nornera.android.exception.RetailMapImageNotFoundException;
import com.nornera.android.exception.RetailMapNotFoundException;
import com.nornera.android.exception.RetailNotFoundException;
import com.nornera.android.log.Logger2;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.exceptions.ModelException;
import com.nornera.android.private_.AuthorizationException;
import com.nornera.android.private_.NetworkException;
import com.nornera.android.private_.ServiceException;
import com.nornera.android.core.exception.NorneRaException;

/**
 * Util class for managing exceptions
 */
public final class ExceptionMapping
{
	private static final String TAG = LogHelper.getTag(ExceptionMapping.class);

	private ExceptionMapping()
	{
		// prevents instantiation
	}

	/**
	 * Returns exactly the object built by parseExceptionAux, after logging its formatted message.
	 */
	public static NorneRaAPIException parseException(Throwable e)
	{
		NorneRaAPIException exception = parseExceptionAux(e);
		Logger2.logError(exception.getFormattedMessage());
		return exception;
	}

	private static NorneRaAPIException parseExceptionAux(Throwable e)
	{
		// A null throwable still yields a usable exception, so callers never receive null.
		if (e == null)
		{
			return new NorneRaAPIException("Undefined Error");
		}

		// A checked Exception that matches none of the families below leaves this block without
		// returning and ends at the final fallback, because it is neither a RuntimeException nor
		// an Error.
		if (e instanceof Exception)
		{
			Exception exception = (Exception) e;
			if (exception instanceof InvalidAndroidSDKVersion)
			{
				return new NorneRaAPIException(NorneRaException.getFormattedMessage(exception), exception);
			}
			else if (exception instanceof ServiceException)
			{
				// NetworkException and AuthorizationException are tested before the generic
				// ServiceException mapping, so they get their own messages. For NetworkException
				// the result type also changes to NetworkUnavailableException.
				if (exception instanceof NetworkException)
				{
					return new NetworkUnavailableException("The network is unavailable. Connect and try again", exception);
				}
				else if (exception instanceof AuthorizationException)
				{
					return new NorneRaAPIException("You do not have authorization to access this feature. Did you " +
							"put your application id and secret?", exception);
				}

				return new NorneRaAPIException(NorneRaException.getFormattedMessage(exception), exception);
			}
			else if (exception instanceof RetailException)
			{
				if (exception instanceof RetailNotFoundException)
				{
					// The message carries only the retail id from the exception, and no cause is
					// attached.
					return new NorneRaAPIException("Invalid retail id " +
							((RetailNotFoundException) (exception)).getRetailId());
				}

				return new NorneRaAPIException("An unregistered retail error was received", exception);
			}
			else if (exception instanceof RetailMapException)
			{
				if (exception instanceof RetailMapNotFoundException)
				{
					return new NorneRaAPIException("Invalid retail map id " +
							((RetailMapNotFoundException) (exception)).getRetailMapId());
				}
				else if (exception instanceof RetailMapImageNotFoundException)
				{
					// This becomes RetailMapImageInvalidException without the original cause, just
					// like a MapInvalidImageException mapped below, except that one keeps its
					// message and cause.
					return new RetailMapImageInvalidException("No image was found for the selected retail map");
				}

				return new NorneRaAPIException("An unregistered retail map error was received", exception);
			}
			else if (exception instanceof MapInvalidImageException)
			{
				return new RetailMapImageInvalidException(exception.getMessage(), exception);
			}
			else if (exception instanceof AdvertisementException)
			{
				if (exception instanceof AdvertisementsUnavailableException)
				{
					return new NorneRaAPIException("No advertisement available to the user at his current position",
							exception);
				}
				return new NorneRaAPIException("And unregistered advertisement exception was received",
						exception);
			}
			else if (exception instanceof InvalidMappingException)
			{
				return new NorneRaAPIException(exception.getMessage(), exception);
			}
			else if (exception instanceof ModelException)
			{
				return new NorneRaAPIException("And unregistered model exception was received", exception);
			}
			else if (exception instanceof NorneRaAPIException)
			{
				// Exceptions that are already NorneRaAPIException are returned unchanged, so
				// mapping a mapped result again gives back the same object.
				return (NorneRaAPIException) exception;
			}
		}

		// Reached only by runtime exceptions that matched none of the families above. They are
		// wrapped with the original as cause.
		if (e instanceof RuntimeException)
		{
			Exception exception = (Exception) e;
			return new NorneRaAPIException("Critical error occurred (" + NorneRaException.getFormattedMessage(e) + ")", exception);
		}

		// Errors keep only their formatted message inside the text, with no cause attached.
		if (e instanceof Error)
		{
			return new NorneRaAPIException("Critical error occurred (" + NorneRaException.getFormattedMessage(e) + ")");
		}

		// Reached by unmatched checked exceptions and by throwables that are neither Exception nor
		// Error.
		return new NorneRaUnavailableException("An unregistered error was received");
	}
}
