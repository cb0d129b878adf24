/*
 * Keeps the engagement settings in one shared-preferences entry and exposes them through a
 * process-wide instance. getInstance builds that instance lazily and leaves stored values alone.
 * newInstance replaces the instance and wipes the entry, while reset wipes the entry and drops the
 * instance. Every getter reads the entry afresh and every setter writes and saves one key, so all
 * instances see the same stored values. Location tracking depends on privacy consent: it reports
 * enabled only when consent was given or is not required.
 */
package com.nornera.android.engagement;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

@SuppressLint("CommitPrefEdits")
@ApiAccess
public final class InLocoEngagementOptions
{
    /**
     * All keys below are stored in the preferences entry named by this class's canonical name.
     */
    private final static String PREFS_NAME = InLocoEngagementOptions.class.getCanonicalName();
    /**
     * Unlike the other keys, this one is a fixed string rather than being built from the class
     * name. getApplicationId reads it only as a fallback, and no setter here writes it.
     */
    private static final String PREFS_ADS_KEY = "com.nornera.android.engagement.NorneRaEngagementOptions#ADS_KEY";
    private static final String PREFS_LOCATION_KEY = InLocoEngagementOptions.class.getCanonicalName() + "#LOCATION_KEY";
    private static final String PREFS_LOGS_ENABLED = InLocoEngagementOptions.class.getCanonicalName() + "#LOGS_ENABLED";
    private static final String PREFS_CACHE_SIZE = InLocoEngagementOptions.class.getCanonicalName() + "#CACHE_SIZE";
    private static final String PREFS_DEVELOPMENT_ENABLED = InLocoEngagementOptions.class.getCanonicalName() + "#DEVELOPMENT";
    private static final String PREFS_LOCATION_TRACKING_ENABLED = InLocoEngagementOptions.class.getCanonicalName() + "#LOCATION_TRACKING_ENABLED";
    private static final String PREFS_SCREEN_TRACKING_ENABLED = InLocoEngagementOptions.class.getCanonicalName() + "#SCREEN_TRACKING_ENABLED";
    private static final String PREFS_USER_PRIVACY_CONSENT_GIVEN = InLocoEngagementOptions.class.getCanonicalName() + "#USER_PRIVACY_CONSENT_GIVEN";
    private static final String PREFS_REQUIRES_USER_PRIVACY_CONSENT = InLocoEngagementOptions.class.getCanonicalName() + "#REQUIRES_USER_PRIVACY_CONSENT";
    private static final String PREFS_FOREGROUND_SERVICE_ENABLED = InLocoEngagementOptions.class.getCanonicalName() + "#FOREGROUND_SERVICE_ENABLED";
    private static final String PREFS_BACKGROUND_WAKEUP_ENABLED = InLocoEngagementOptions.class.getCanonicalName() + "#BACKGROUND_WAKEUP_ENABLED";

    /**
     * Used when no cache size is stored: 10 * 1024 * 1024 = 10485760.
     */
    private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024;

    /**
     * The cached instance holds only the application context taken in the constructor, never the
     * caller's own context.
     */
    @SuppressLint("StaticFieldLeak")
    private static InLocoEngagementOptions sInstance;
    private final Context mContext;

    /**
     * Returns the cached instance when one exists, without clearing stored values; the context is
     * used only when the first instance is built.
     */
    public static synchronized InLocoEngagementOptions getInstance(Context context)
    {
        if (sInstance == null) sInstance = new InLocoEngagementOptions(context, false);
        return sInstance;
    }

    /**
     * Always builds a fresh instance and clears every stored setting. References handed out
     * earlier still read the same entry, which is now empty.
     */
    public static synchronized InLocoEngagementOptions newInstance(Context context)
    {
        sInstance = new InLocoEngagementOptions(context, true);
        return sInstance;
    }

    /**
     * reset is true only when called from newInstance.
     */
    private InLocoEngagementOptions(Context context, boolean reset)
    {
        mContext = context.getApplicationContext();
        if (reset) clear();
    }

    private void clear()
    {
        getPrefsEntry(mContext).clear();
    }

    /**
     * Prefers the value under the location key and falls back to the ads key. It returns null when
     * neither is stored. For example, with only the ads key present, that value is returned until
     * setApplicationId writes the location key.
     */
    public String getApplicationId()
    {
        String apiKey = getPrefsEntry(mContext).getString(PREFS_LOCATION_KEY, null);
        if (apiKey != null) return apiKey;
        else
            return getPrefsEntry(mContext).getString(PREFS_ADS_KEY, null);
    }
    public void setApplicationId(String applicationId)
    {
        getPrefsEntry(mContext)
                .put(PREFS_LOCATION_KEY, applicationId)
                .save();
    }

    /**
     * No range check is made, so zero or negative sizes are stored as given.
     */
    public void setCacheSize(long size)
    {
        getPrefsEntry(mContext)
                .put(PREFS_CACHE_SIZE, size)
                .save();
    }

    public long getCacheSize()
    {
        return getPrefsEntry(mContext).getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    public void setLogEnabled(boolean logEnabled)
    {
        getPrefsEntry(mContext)
                .put(PREFS_LOGS_ENABLED, logEnabled)
                .save();
    }

    public boolean isLogEnabled()
    {
        // Logging counts as enabled when it was never set.
        return getPrefsEntry(mContext).getBoolean(PREFS_LOGS_ENABLED, true);
    }

    public void setLocationTrackingEnabled(boolean enabled)
    {
        getPrefsEntry(mContext)
                .put(PREFS_LOCATION_TRACKING_ENABLED, enabled)
                .save();
    }

    public boolean isLocationTrackingEnabled()
    {
        // Example: tracking is enabled or never set, but consent is required and not given, so
        // this returns false. Once consent is given, or no longer required, it returns true.
        return getPrefsEntry(mContext).getBoolean(PREFS_LOCATION_TRACKING_ENABLED, true) && hasGivenPrivacyConsent();
    }

    public void setForegroundServiceEnabled(boolean enabled)
    {
        getPrefsEntry(mContext)
                .put(PREFS_FOREGROUND_SERVICE_ENABLED, enabled)
                .save();
    }

    public boolean isForegroundServiceEnabled()
    {
        // Defaults to true when never set, as does the background-wakeup flag below; screen
        // tracking instead defaults to false.
        return getPrefsEntry(mContext).getBoolean(PREFS_FOREGROUND_SERVICE_ENABLED, true);
    }

    public void setBackgroundWakeupEnabled(boolean enabled)
    {
        getPrefsEntry(mContext)
                .put(PREFS_BACKGROUND_WAKEUP_ENABLED, enabled)
                .save();
    }

    public boolean isBackgroundWakeupEnabled()
    {
        return getPrefsEntry(mContext).getBoolean(PREFS_BACKGROUND_WAKEUP_ENABLED, true);
    }

    public void setScreenTrackingEnabled(boolean enabled)
    {
        getPrefsEntry(mContext)
                .put(PREFS_SCREEN_TRACKING_ENABLED, enabled)
                .save();
    }

    public boolean isScreenTrackingEnabled()
    {
        return getPrefsEntry(mContext).getBoolean(PREFS_SCREEN_TRACKING_ENABLED, false);
    }

    public boolean isUserPrivacyConsentRequired()
    {
        return getPrefsEntry(mContext).getBoolean(PREFS_REQUIRES_USER_PRIVACY_CONSENT, false);
    }

    public void setRequiresUserPrivacyConsent(boolean requiresPrivacyConsent)
    {
        getPrefsEntry(mContext)
                .put(PREFS_REQUIRES_USER_PRIVACY_CONSENT, requiresPrivacyConsent)
                .save();
    }

    public void givePrivacyConsent(boolean hasGivenPrivacyConsent)
    {
        getPrefsEntry(mContext)
                .put(PREFS_USER_PRIVACY_CONSENT_GIVEN, hasGivenPrivacyConsent)
                .save();
    }

    public boolean hasGivenPrivacyConsent()
    {
        // Consent counts as given when it was stored as true or when consent is not required. For
        // example, required=false with given=false still yields true.
        return getPrefsEntry(mContext).getBoolean(PREFS_USER_PRIVACY_CONSENT_GIVEN, false) || !isUserPrivacyConsentRequired();
    }

    public boolean isWaitingUserPrivacyConsent()
    {
        // True only while consent is required and no answer has been stored. Storing false through
        // givePrivacyConsent ends the wait, even though hasGivenPrivacyConsent then stays false.
        return !getPrefsEntry(mContext).contains(PREFS_USER_PRIVACY_CONSENT_GIVEN) && isUserPrivacyConsentRequired();
    }


    public boolean isDevelopmentEnvironment()
    {
        return getPrefsEntry(mContext).getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * Stores true only when this device's development id is non-empty and equals one of the given
     * ids. A null argument, an empty argument or no match stores false, and each call overwrites
     * the previous flag.
     */
    public void setDevelopmentDevices(String... deviceIds)
    {
        String currentId = Device.getDevelopmentDeviceId(mContext);
        boolean isDeviceEnabled = false;
        if (!Validator.isNullOrEmpty(currentId) && deviceIds!=null)
        {
            for (String deviceId : deviceIds)
            {
                if (currentId.equals(deviceId))
                {
                    isDeviceEnabled = true;
                    break;
                }
            }
        }

        getPrefsEntry(mContext)
                .put(PREFS_DEVELOPMENT_ENABLED, isDeviceEnabled)
                .save();
    }

    /**
     * Static so that reset can use it without an instance; every call fetches the entry through
     * the manager.
     */
    private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
    }

    public static void reset(Context context)
    {
        // Clears the stored settings and drops the cached instance, so the next getInstance builds
        // a new one over the empty entry.
        getPrefsEntry(context).clear();
        sInstance = null;
    }
}
