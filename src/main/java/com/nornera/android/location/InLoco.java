package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.common.InLocoEvents;
import com.nornera.android.core.annotations.ApiAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * The location part's calls that the engagement part hands on. Events and check-ins are custom
 * events of the common SDK (InLocoEvents; a check-in is the event "check_in" with its place id and
 * name among its attributes); consent is kept in the location options.
 */
@ApiAccess
public final class InLoco
{
    private InLoco()
    {
    }

    public static void trackEvent(Context context, String eventName, Map<String, String> extras)
    {
        InLocoEvents.trackEvent(context, eventName, extras);
    }

    /**
     * The common SDK's events carry the device's location already.
     */
    public static void trackLocalizedEvent(Context context, String eventName, Map<String, String> extras)
    {
        InLocoEvents.trackEvent(context, eventName, extras);
    }

    public static void registerCheckIn(Context context, InLocoCheckIn checkIn)
    {
        Map<String, String> attributes = new HashMap<>();
        if (checkIn.getExtras() != null)
        {
            attributes.putAll(checkIn.getExtras());
        }
        attributes.put("place_id", checkIn.getPlaceId());
        attributes.put("place_name", checkIn.getPlaceName());
        InLocoEvents.trackEvent(context, "check_in", attributes);
    }

    /**
     * Kept in the location options (USER_PRIVACY_CONSENT_GIVEN), which the common start migrates
     * into its consent. Calling the common InLoco here would start the common SDK, whose first start
     * moves the engagement user and address out of the engagement's store (CommonMigrator).
     */
    public static void givePrivacyConsent(Context context, boolean consent)
    {
        InLocoOptions.getInstance(context).givePrivacyConsent(consent);
    }
}
