package com.nornera.android.private_;

/**
 * How hard the location service works, from least to most: it computes a location only when asked
 * (POWER_SAVING), also at the fine interval while an app listens for updates (FINE), and also
 * collects Wi-Fi scans (CROWDSOURCING).
 */
public enum LocationMode
{
    POWER_SAVING, FINE, CROWDSOURCING;

    public static LocationMode max(LocationMode first, LocationMode second)
    {
        return first.ordinal() >= second.ordinal() ? first : second;
    }
}
