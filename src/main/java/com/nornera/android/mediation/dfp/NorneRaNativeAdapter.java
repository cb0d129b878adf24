/*
 * Subclasses the google-package native adapter; its only addition is a no-argument constructor
 * that passes dfp upward.
 */
package com.nornera.android.mediation.dfp;

import android.support.annotation.Keep;

@Keep
public class NorneRaNativeAdapter
    extends com.nornera.android.mediation.google.NorneRaNativeAdapter
{

  private static final String REQUEST_AGENT = "dfp";

  public NorneRaNativeAdapter()
  {
    super(REQUEST_AGENT);
  }
}
