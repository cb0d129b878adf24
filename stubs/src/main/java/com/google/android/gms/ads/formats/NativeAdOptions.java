/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves and which is an ad service: the mediation adapters (com.nornera.android.mediation.google, .dfp) implement and call these
 * types, and Google Mobile Ads (or a test in its place) loads the adapters and reads what they
 * hand back. No network, no ads of its own; only the members the adapters use.
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions
{
    private final boolean returnUrlsForImageAssets;

    private NativeAdOptions(Builder builder)
    {
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
    }

    public boolean shouldReturnUrlsForImageAssets()
    {
        return returnUrlsForImageAssets;
    }

    public static final class Builder
    {
        private boolean returnUrlsForImageAssets;

        public Builder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets)
        {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }

        public NativeAdOptions build()
        {
            return new NativeAdOptions(this);
        }
    }
}
