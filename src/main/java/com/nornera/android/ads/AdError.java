/*
 * Turns failures of ad requests into a fixed set of error codes with readable labels, and decides
 * which of those failures are written to the error log.
 */
package com.nornera.android.ads;

import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.exception.AdvertisementsUnavailableException;
import com.nornera.android.log.Logger2;
import com.nornera.android.private_.AuthorizationException;
import com.nornera.android.private_.NetworkException;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.core.exception.NorneRaException;

public enum AdError
{
  NO_FILL("No Fill"),
  INVALID_REQUEST("Invalid Request"),
  NETWORK_NOT_AVAILABLE("Network not available"),
  UNAUTHORIZED("Unauthorized"),
  INTERNAL_ERROR("Internal Error"),
  TIMEOUT("Timeout"),
  GOOGLE_PLAY_SERVICES_NOT_FOUND("GooglePlayServices not found"),
  INVALID_SDK_VERSION("Android SDK version bellow 14");

  private String value;

  AdError(String name)
  {
    value = name;
  }

  /**
   * Maps a throwable to the matching error.
   */
  public static AdError fromThrowable(Throwable throwable)
  {
    // Checks run in order and the first matching type wins; a null or unrecognised throwable falls
    // through to INTERNAL_ERROR.
    AdError error;
    if(throwable instanceof RequestTimeoutException)
    {
      error = TIMEOUT;
    }
    else if (throwable instanceof AdvertisementRequestException)
    {
      error = INVALID_REQUEST;
    }
    else if (throwable instanceof NetworkException)
    {
      error = NETWORK_NOT_AVAILABLE;
    }
    else if(throwable instanceof AdvertisementsUnavailableException)
    {
      error = NO_FILL;
    }
    else if (throwable instanceof AuthorizationException)
    {
      error = UNAUTHORIZED;
    }
    else
    {
      error = INTERNAL_ERROR;
    }
    return error;
  }

  @Override
  public String toString()
  {
    // Returns the label given to the constant, for example TIMEOUT prints as "Timeout".
    return value;
  }

  public static void logError(Throwable throwable)
  {
    // Request and authorization failures are logged with only the formatted message, timeouts,
    // network errors and no-fill stay silent, and anything else is logged with a prefix.
    if(throwable instanceof AdvertisementRequestException)
    {
      Logger2.error(NorneRaException.getFormattedMessage(throwable));
    }
    else if (throwable instanceof AuthorizationException)
    {
      Logger2.error(NorneRaException.getFormattedMessage(throwable));
    }
    else if ( throwable instanceof RequestTimeoutException
              || throwable instanceof NetworkException
              || throwable instanceof AdvertisementsUnavailableException )
    {
      // don't print anything
    }
    else
    {
      Logger2.error("AdRequest has failed with error: "+NorneRaException.getFormattedMessage(throwable));
    }
  }
}
