package com.nornera.android.core.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds a place by its text with Android's geocoder (in the place's locale).
 */
public final class GeocoderUtils
{
    private GeocoderUtils()
    {
    }

    /**
     * The first address found, or null when there is none or the geocoder cannot be reached.
     */
    @SuppressWarnings("deprecation")
    public static Address geocode(Context context, Locale locale, String place)
    {
        if (!Geocoder.isPresent())
        {
            return null;
        }
        try
        {
            List<Address> addresses = new Geocoder(context, locale).getFromLocationName(place, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
    }
}
