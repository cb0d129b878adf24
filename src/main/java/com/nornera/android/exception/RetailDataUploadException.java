/*
 * Exception type for rejected uploads of crowd fingerprint data, with an ERROR_HANDLER that claims
 * the crowd_fingerprint error code and throws this exception for it.
 */
package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaException;

public class RetailDataUploadException extends NorneRaAPIException
{
  private static final long serialVersionUID = -1710324745435941671L;

  protected static final String CROWD_FINGERPRINT = "crowd_fingerprint";
  protected static final String CROWD_FINGERPRINT_INVALILD = "crowd_fingerprint.invalid";
  protected static final String RETAIL_NOT_FOUND_ERROR = "missing_params.retail";

  public RetailDataUploadException(String detailMessage)
  {
    super(detailMessage);
  }
  
  public RetailDataUploadException(String detailMessage, Exception exception)
  {
    super(detailMessage, exception);
  }
  
  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
  {
    @Override
    public boolean shouldHandler(String errorType)
    {
      // Only the exact top-level code is claimed; errorType must not be null, because equals is
      // called on it.
      return errorType.equals(CROWD_FINGERPRINT);
    }

    @Override
    public void handle(String errorType) throws NorneRaException
    {
      // Both branches throw a RetailDataUploadException with the same message, so every code gets
      // the same result.
      if (errorType.equals(CROWD_FINGERPRINT_INVALILD))
      {
        throw new RetailDataUploadException("Invalid data sent");
      }
      else
      {
        throw new RetailDataUploadException("Invalid data sent");
      }
    }
  };
}
