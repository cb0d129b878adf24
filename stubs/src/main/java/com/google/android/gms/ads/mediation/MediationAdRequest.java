/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves and which is an ad service: the mediation adapters (com.nornera.android.mediation.google, .dfp) implement and call these
 * types, and Google Mobile Ads (or a test in its place) loads the adapters and reads what they
 * hand back. No network, no ads of its own; only the members the adapters use.
 */
package com.google.android.gms.ads.mediation;

import java.util.Set;

/** What the app's ad request carries to an adapter. */
public interface MediationAdRequest
{
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;

    Set<String> getKeywords();

    int taggedForChildDirectedTreatment();
}
