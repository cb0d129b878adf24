package com.nornera.android.private_;

/**
 * Where an MRAID ad is placed: in the app's layout or over it.
 */
public enum PlacementType
{
    INLINE("inline"),
    INTERSTITIAL("interstitial");

    private final String value;

    PlacementType(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
