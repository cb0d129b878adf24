package com.nornera.android.mediation.dfp;

import android.support.annotation.Keep;

@Keep
public class NorneRaRewardedVideoAdapter
    extends com.nornera.android.mediation.google.NorneRaRewardedVideoAdapter
{

  private static final String REQUEST_AGENT = "dfp";

  public NorneRaRewardedVideoAdapter()
  {
    super(REQUEST_AGENT);
  }
}
