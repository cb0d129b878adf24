/*
 * Same as the google-package interstitial adapter, except that its no-argument constructor
 * supplies the agent string dfp.
 */
package com.nornera.android.mediation.dfp;

import android.support.annotation.Keep;

@Keep
public class NorneRaInterstitialAdapter
    extends com.nornera.android.mediation.google.NorneRaInterstitialAdapter
{

  private static final String REQUEST_AGENT = "dfp";

  public NorneRaInterstitialAdapter()
  {
    super(REQUEST_AGENT);
  }
}
