package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;

/**
 * The location options as the older location SDK kept them: in the preferences entry named after
 * this class, which the common start (SdkOptionsStore) migrates into its options on first run.
 */
@ApiAccess
public final class InLocoOptions
{
    private static final String PREFS_NAME = InLocoOptions.class.getCanonicalName();
    private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";
    private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";
    private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";
    private static final String PREFS_CACHE_SIZE = PREFS_NAME + "#CACHE_SIZE";
    private static final String PREFS_LOCATION_TRACKING_ENABLED = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";
    private static final String PREFS_SCREEN_TRACKING_ENABLED = PREFS_NAME + "#SCREEN_TRACKING_ENABLED";
    private static final String PREFS_USER_PRIVACY_CONSENT_GIVEN = PREFS_NAME + "#USER_PRIVACY_CONSENT_GIVEN";
    private static final String PREFS_REQUIRES_USER_PRIVACY_CONSENT = PREFS_NAME + "#REQUIRES_USER_PRIVACY_CONSENT";
    private static final String PREFS_FOREGROUND_SERVICE_ENABLED = PREFS_NAME + "#FOREGROUND_SERVICE_ENABLED";
    private static final String PREFS_BACKGROUND_WAKEUP_ENABLED = PREFS_NAME + "#BACKGROUND_WAKEUP_ENABLED";

    private static InLocoOptions instance;

    private final Context context;

    private InLocoOptions(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized InLocoOptions getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new InLocoOptions(context);
        }
        return instance;
    }

    public void setLocationKey(String locationKey)
    {
        entry().put(PREFS_LOCATION_KEY, locationKey).commit();
    }

    /**
     * Whether this device is among the given development devices.
     */
    public void setDevelopmentDevices(String[] deviceIds)
    {
        String currentId = Device.getDevelopmentDeviceId(context);
        boolean development = false;
        if (currentId != null && deviceIds != null)
        {
            for (String deviceId : deviceIds)
            {
                development |= currentId.equals(deviceId);
            }
        }
        entry().put(PREFS_DEVELOPMENT_ENABLED, development).commit();
    }

    public void setLocationTrackingEnabled(boolean enabled)
    {
        entry().put(PREFS_LOCATION_TRACKING_ENABLED, enabled).commit();
    }

    public void setGeneralCacheSize(long cacheSize)
    {
        entry().put(PREFS_CACHE_SIZE, cacheSize).commit();
    }

    public void setLogEnabled(boolean enabled)
    {
        entry().put(PREFS_LOGS_ENABLED, enabled).commit();
    }

    public void setScreenTrackingEnabled(boolean enabled)
    {
        entry().put(PREFS_SCREEN_TRACKING_ENABLED, enabled).commit();
    }

    public void givePrivacyConsent(boolean consent)
    {
        entry().put(PREFS_USER_PRIVACY_CONSENT_GIVEN, consent).commit();
    }

    public void setRequiresUserPrivacyConsent(boolean required)
    {
        entry().put(PREFS_REQUIRES_USER_PRIVACY_CONSENT, required).commit();
    }

    public void setForegroundServiceEnabled(boolean enabled)
    {
        entry().put(PREFS_FOREGROUND_SERVICE_ENABLED, enabled).commit();
    }

    public void setBackgroundWakeupEnabled(boolean enabled)
    {
        entry().put(PREFS_BACKGROUND_WAKEUP_ENABLED, enabled).commit();
    }

    private SharedPreferencesManager.Entry entry()
    {
        return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
    }
}
