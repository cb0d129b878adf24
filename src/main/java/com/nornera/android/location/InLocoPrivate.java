package com.nornera.android.location;

import android.content.Context;
import android.location.Address;

import com.nornera.android.core.util.GeocoderUtils;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.SdkState;

import java.util.Locale;

/**
 * The location part's start and services that the engagement part calls: the configurable models
 * and the location module are NorneRa's SDK modules (SdkInitializer, with NorneRaOptions), a
 * localization refresh asks NorneRaService for a location, and geocoding finds an address's
 * coordinates as the common SDK's location service does.
 */
public final class InLocoPrivate
{
    private InLocoPrivate()
    {
    }

    public static void initConfigurableModels(Context context)
    {
        SdkInitializer.initModules(context, SdkState.Module.CONFIGURABLE_MODELS);
    }

    public static void initLocation(Context context)
    {
        SdkInitializer.initModules(context, SdkState.Module.LOCATION);
    }

    public static void requestLocalizationRefresh(Context context)
    {
        LocationIntents.requestLocation(context, true);
    }

    public static Address requestGeocodingAddress(Context context, Locale locale, String address)
    {
        return GeocoderUtils.geocode(context, locale, address);
    }
}
