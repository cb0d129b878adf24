/*
 * Retail exception that can carry the id of the requested retail, which ExceptionMapping appends
 * to its message.
 */
package com.nornera.android.exception;

public class RetailNotFoundException extends RetailException
{

  private static final long serialVersionUID = 7841334768060882049L;
  private String mRetailId;

  public RetailNotFoundException(String detailMessage, String retailId, Exception e)
  {
    super(detailMessage, e);
    mRetailId = retailId;
  }

  public RetailNotFoundException(String detailMessage)
  {
    super(detailMessage);
  }

  /**
   * Returns the requested retail id
   *
   * @return the retail id
   */
  public String getRetailId()
  {
    // The one-argument constructor leaves the id null, and this getter then returns an empty
    // string.
    return mRetailId != null ? mRetailId : "";
  }
}
