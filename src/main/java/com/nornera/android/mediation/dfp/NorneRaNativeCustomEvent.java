/*
 * Wraps the google-package native custom event, fixing the value given to its constructor as dfp;
 * everything else is inherited.
 */
package com.nornera.android.mediation.dfp;

import android.support.annotation.Keep;

@Keep
public class NorneRaNativeCustomEvent
    extends com.nornera.android.mediation.google.NorneRaNativeCustomEvent
{

  private static final String REQUEST_AGENT = "dfp";

  public NorneRaNativeCustomEvent()
  {
    super(REQUEST_AGENT);
  }
}
