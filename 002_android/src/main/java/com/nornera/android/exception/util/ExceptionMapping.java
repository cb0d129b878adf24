/*
 * Converts any Throwable raised inside the SDK into a NorneRaAPIException or one of its mapped
 * subtypes for callers. parseException delegates to parseExceptionAux and then logs the result.
 * parseExceptionAux tests the throwable against known exception families in a fixed order. For
 * each match it picks a message and, in most branches, keeps the original as the cause. Subtypes
 * are tested before their parents within each family, and anything unrecognised falls through to a
 * generic runtime, error or unavailable result.
 */
package com.nornera.android.exception.util;

import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.exception.AdvertisementsUnavailableException;
import com.nornera.android.exception.NorneRaAPIException;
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
import com.nornera.android.log.AdLogger;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.models.exceptions.ModelException;
import com.nornera.android.private_.AuthorizationException;
import com.nornera.android.private_.CommunicationException;
import com.nornera.android.private_.ConnectionUnavailableException;
import com.nornera.android.resources.exception.NorneRaException;

public final class ExceptionMapping
{

  private static final String TAG = LogTags.getTag(ExceptionMapping.class);

  /**
   * Only static helpers are offered; the private constructor keeps the class from being
   * instantiated.
   */
  private ExceptionMapping()
  {
  }

  /**
   * Maps all errors to a SDK Exception.
   *
   * @param throwable an error to map
   * @return a mapped exception of NorneRa API
   */
  public static NorneRaAPIException parseException(Throwable throwable)
  {
    // Every path through parseExceptionAux returns a new object or the non-null input itself, so
    // the formatted message can be logged without a null check.
    NorneRaAPIException rT = parseExceptionAux(throwable);
    AdLogger.logError(rT.getFormattedMessage());
    return rT;
  }

  private static NorneRaAPIException parseExceptionAux(Throwable throwable)
  {
    // A null throwable still yields a result, with a fixed message and no cause.
    if (throwable == null) return new NorneRaAPIException("Undefined Error");

    // Checked and unchecked exceptions both enter this block; a RuntimeException that matches none
    // of the families below leaves it and is handled by the RuntimeException branch further down.
    if (throwable instanceof Exception)
    {
      Exception e = (Exception) throwable;

      // native sdk exceptions
      if (e instanceof InvalidAndroidSDKVersion)
      {
        return new NorneRaAPIException(NorneRaException.getFormattedMessage(e), e);
      }

      // communication exceptions
      if (e instanceof CommunicationException)
      {
        // Connection and authorization failures get fixed user-facing messages; any other
        // communication failure reuses the formatted message of the original.
        if (e instanceof ConnectionUnavailableException) return
            new NetworkUnavailableException("The network is unavailable. Connect and try again", e);
        else if (e instanceof AuthorizationException) return
            new NorneRaAPIException("You do not have authorization to access this feature. Did you put your application id and secret?", e);
        return new NorneRaAPIException(NorneRaException.getFormattedMessage(e), e);
      }

      // retail exceptions
      if (e instanceof RetailException)
      {
        // The not-found message is built from the id stored in the exception, and the original is
        // not kept as cause; with an empty id the text ends right after "Invalid retail id ".
        if (e instanceof RetailNotFoundException) return
            new NorneRaAPIException("Invalid retail id " + (((RetailNotFoundException) e).getRetailId()));
        else return
            new NorneRaAPIException("An unregistered retail error was received", e);
      }

      // retail map exceptions
      if (e instanceof RetailMapException)
      {
        // A missing map id becomes a NorneRaAPIException without cause, a missing map image
        // becomes a RetailMapImageInvalidException, and other map errors keep the original as
        // cause.
        if (e instanceof RetailMapNotFoundException) return
            new NorneRaAPIException("Invalid retail map id " + (((RetailMapNotFoundException) e).getRetailMapId()));
        else if (e instanceof RetailMapImageNotFoundException) return
            new RetailMapImageInvalidException("No image was found for the selected retail map");
        else return
            new NorneRaAPIException("An unregistered retail map error was received", e);
      }

      // MapInvalidImageException extends ModelException, so it must be tested before the model
      // block below; if it were moved after that block, it would be reported as an unregistered
      // model exception.
      if (e instanceof MapInvalidImageException)
      {
        return new RetailMapImageInvalidException(e.getMessage(), e);
      }

      // advertisement exceptions
      if (e instanceof AdvertisementException)
      {
        if (e instanceof AdvertisementsUnavailableException) return
            new NorneRaAPIException("No advertisement available to the user at his current position", e);
        else return
            new NorneRaAPIException("And unregistered advertisement exception was received", e);
      }

      // model exceptions
      if (e instanceof ModelException)
      {
        // Invalid mappings keep their own message; other model exceptions get a generic one.
        if (e instanceof InvalidMappingException) return
            new NorneRaAPIException(e.getMessage(), e);
        else return
            new NorneRaAPIException("And unregistered model exception was received", e);
      }

      // An exception that is already a NorneRaAPIException and belongs to none of the families
      // above is returned unchanged.
      if (e instanceof NorneRaAPIException) return (NorneRaAPIException) e;

    }

    // Reached only by runtime exceptions that matched nothing above; the formatted original
    // message is embedded in the text, and the exception is kept as cause.
    if(throwable instanceof RuntimeException)
    {
      Exception e = (Exception) throwable;

      return new NorneRaAPIException("Critical error occurred ("
          + NorneRaException.getFormattedMessage(throwable) + ")", e);
    }

    // Errors are described in the message but are not attached as cause.
    if(throwable instanceof Error)
    {
      return new NorneRaAPIException("Critical error occurred ("
          + NorneRaException.getFormattedMessage(throwable) + ")");
    }

    // Any remaining checked exception, or a Throwable that is neither an Exception nor an Error,
    // ends up here.
    return new NorneRaUnavailableException("An unregistered error was received");

  }

}
