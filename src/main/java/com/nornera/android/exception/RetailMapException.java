/*
 * Exception type for retail map failures, with an ERROR_HANDLER that LocationApi registers for all
 * of its requests.
 */
package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaException;

public class RetailMapException extends NorneRaAPIException
{

  protected static final String RETAIL_MAP = "retail_map";
  protected static final String RETAIL_MAP_NOT_FOUND_ERROR = "retail_map.not_found";
  protected static final String RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR = "retail_map.vectorial_image_not_found";
  private static final long serialVersionUID = 7831428233871175099L;

  public RetailMapException(String detailMessage)
  {
    super(detailMessage);
  }

  public RetailMapException(String detailMessage, Exception exception)
  {
    super(detailMessage, exception);
  }

  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler()
  {
    @Override
    public boolean shouldHandler(String errorType)
    {
      // Only the exact retail_map code is claimed; errorType must not be null, because equals is
      // called on it.
      return errorType.equals(RETAIL_MAP);
    }

    @Override
    public void handle(String errorType) throws NorneRaException
    {
      // retail_map.not_found and retail_map.vectorial_image_not_found map to their specific
      // exceptions. Any other code, including retail_map itself, throws a RetailMapException with
      // an empty message.
      switch (errorType)
      {
        case RETAIL_MAP_NOT_FOUND_ERROR:
          throw new RetailMapNotFoundException("Retail map not found");
        case RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR:
          throw new RetailMapImageNotFoundException("RetailMap image not found");
        default:
          throw new RetailMapException("");
      }
    }
  };
}
