/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves and which is an ad service: the mediation adapters (com.nornera.android.mediation.google, .dfp) implement and call these
 * types, and Google Mobile Ads (or a test in its place) loads the adapters and reads what they
 * hand back. No network, no ads of its own; only the members the adapters use.
 * Implemented by the SDK's interstitial adapter (mediation.google.NorneRaInterstitialAdapter, which
 * the dfp adapter extends).
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public interface MediationInterstitialAdapter extends MediationAdapter
{
    void requestInterstitialAd(Context context, MediationInterstitialListener listener, Bundle serverParameters,
                               MediationAdRequest mediationAdRequest, Bundle mediationExtras);

    void showInterstitial();
}
