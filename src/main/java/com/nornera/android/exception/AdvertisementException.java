/*
 * Exception type for advertisement failures, with an ERROR_HANDLER that turns server error codes
 * into advertisement exceptions. shouldHandler tells whether a code belongs to this family. handle
 * throws a specific exception for known detailed codes and a general AdvertisementException for
 * any other code.
 */
package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaException;

public class AdvertisementException extends NorneRaAPIException
{
  private static final long serialVersionUID = 841726579282987656L;

  /**
   * Error code strings compared against the error type reported by the server.
   */
  protected static final String ADVERTISEMENT = "advertisement";
  protected static final String ADVERTISEMENT_UNAVAILABLE = "advertisement.no_ad_available";
  protected static final String AVERTISEMENT_INVALID_AD_TYPE = "advertisement.invalid_style_type";
  protected static final String AVERTISEMENT_INVALID_APP = "advertisement.invalid_app";
  protected static final String ADVERTISEMENT_CLICK_TOKEN = "adv_clk_token";
  protected static final String ADVERTISEMENT_IMAGE_TOKEN = "adv_img_view_token";

  public AdvertisementException(String detailMessage)
  {
    super(detailMessage);
  }

  public AdvertisementException(String detailMessage, Exception exception)
  {
    super(detailMessage, exception);
  }

  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
  {
    @Override
    public boolean shouldHandler(String errorType)
    {
      // errorType must not be null, because equals is called on it.
      return errorType.equals(ADVERTISEMENT) || errorType.equals(ADVERTISEMENT_IMAGE_TOKEN)
          || errorType.equals(ADVERTISEMENT_CLICK_TOKEN);
    }

    @Override
    public void handle(String errorType) throws NorneRaException
    {
      // For example, advertisement.invalid_style_type throws an AdvertisementRequestException. An
      // unlisted code such as adv_clk_token throws an AdvertisementException whose message ends
      // with that code.
      switch (errorType)
      {
        case ADVERTISEMENT_UNAVAILABLE:
          throw new AdvertisementsUnavailableException();
        case AVERTISEMENT_INVALID_AD_TYPE:
          throw new AdvertisementRequestException("Invalid AdType requested");
        case AVERTISEMENT_INVALID_APP:
          throw new AdvertisementException("Invalid application");
        default:
          throw new AdvertisementException("Advertisement request error: " + errorType);
      }
    }
  };
}
