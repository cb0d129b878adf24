package com.nornera.android.private_;

import android.util.LruCache;

import com.nornera.android.models.SerializableAddress;

import java.util.Locale;

/**
 * Addresses already geocoded, by position rounded to four decimals (about 11 m); the most recent
 * 50 are kept.
 */
public class GeocodeCache
{
    private final LruCache<String, SerializableAddress> addresses = new LruCache<>(50);

    public SerializableAddress get(double latitude, double longitude)
    {
        return addresses.get(key(latitude, longitude));
    }

    public void put(SerializableAddress address, double latitude, double longitude)
    {
        addresses.put(key(latitude, longitude), address);
    }

    private static String key(double latitude, double longitude)
    {
        return String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
    }
}
