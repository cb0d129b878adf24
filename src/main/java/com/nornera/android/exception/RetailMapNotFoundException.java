/*
 * Retail map exception that can carry the id of the requested map, which ExceptionMapping appends
 * to its message.
 */
package com.nornera.android.exception;

public class RetailMapNotFoundException extends RetailMapException
{

  private static final long serialVersionUID = 7841334768060882049L;
  private String mMapRetailId;

  public RetailMapNotFoundException(String detailMessage, String retailMapId, Exception e)
  {
    super(detailMessage, e);
    mMapRetailId = retailMapId;
  }

  public RetailMapNotFoundException(String detailMessage)
  {
    super(detailMessage);
  }

  /**
   * Returns the requested retail map id
   *
   * @return the retail map id
   */
  public String getRetailMapId()
  {
    // Returns an empty string when the one-argument constructor was used, so ExceptionMapping
    // never appends the text null.
    return mMapRetailId != null ? mMapRetailId : "";
  }

}
