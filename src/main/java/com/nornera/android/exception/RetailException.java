/*
 * Exception type for retail failures, with an ERROR_HANDLER that LocationApi registers for all of
 * its requests.
 */
package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaException;

public class RetailException extends NorneRaAPIException
{

  protected static final String RETAIL = "retail";
  protected static final String RETAIL_NOT_FOUND_ERROR = "retail.not_found";
  private static final long serialVersionUID = 7831428233871175099L;

  public RetailException(String detailMessage)
  {
    super(detailMessage);
  }

  public RetailException(String detailMessage, Exception exception)
  {
    super(detailMessage, exception);
  }

  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
  {
    @Override
    public boolean shouldHandler(String errorType)
    {
      // Only the exact retail code is claimed; errorType must not be null, because equals is
      // called on it.
      return errorType.equals(RETAIL);
    }

    @Override
    public void handle(String errorType) throws NorneRaException
    {
      // retail.not_found throws a RetailNotFoundException, and any other code throws a plain
      // RetailException; both carry an empty message.
      if (errorType.equals(RETAIL_NOT_FOUND_ERROR))
      {
        throw new RetailNotFoundException("");
      }
      else
      {
        throw new RetailException("");
      }
    }
  };
}
