/*
 * Reuses the google-package banner adapter unchanged, only handing its constructor the fixed agent
 * string dfp.
 */
package com.nornera.android.mediation.dfp;

import android.support.annotation.Keep;

@Keep
public class NorneRaBannerAdapter
    extends com.nornera.android.mediation.google.NorneRaBannerAdapter
{

  private static final String REQUEST_AGENT = "dfp";

  public NorneRaBannerAdapter()
  {
    super(REQUEST_AGENT);
  }
}
