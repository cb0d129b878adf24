/*
 * Assembles a GeneralInfo snapshot from build constants, external storage state, Settings.Secure,
 * Settings.System and Settings.Global values, and the two system clocks. The constructor hands its
 * Context to ContextHolder, and every settings read fetches a Context back from ContextHolder at
 * call time. getGeneralInfo calls one private reader per field and passes each result to
 * GeneralInfo.Builder. A reader that fails its version gate or throws yields null for its field
 * instead of aborting the snapshot. Values are read one after another, so the snapshot is not
 * atomic if settings change during the call.
 */
package com.nornera.android.common.usersession;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Validator;

public class GeneralInfoSource implements GeneralInfoProvider
{

    static final String LOG_TAG = LogHelper.getTag(GeneralInfoSource.class);

    /**
     * Setting names passed to the System or Global lookup helpers. Which table a key is read from
     * is decided by the reader that uses it, not here.
     */
    private static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
    private static final String SCREEN_BRIGHTNESS = "screen_brightness";
    private static final String DTMF_TONE_TYPE = "dtmf_tone_type";
    private static final String DTMF_TONE = "dtmf_tone";
    private static final String SOUND_EFFECTS_ENABLED = "sound_effects_enabled";
    private static final String USER_ROTATION = "user_rotation";
    private static final String TIME_12_24 = "time_12_24";
    private static final String FONT_SCALE = "font_scale";
    private static final String END_BUTTON_BEHAVIOR = "end_button_behavior";
    private static final String VIBRATE_ON = "vibrate_on";
    private static final String VIBRATE_WHEN_RINGING = "vibrate_when_ringing";
    private static final String DEVICE_PROVISIONED = "device_provisioned";
    private static final String AUTO_TIME = "auto_time";
    private static final String AIRPLANE_MODE_RADIOS = "airplane_mode_radios";
    private static final String DATA_ROAMING = "data_roaming";
    private static final String ADB_ENABLED = "adb_enabled";
    private static final String DEVELOPMENT_SETTINGS_ENABLED = "development_settings_enabled";
    private static final String HTTP_PROXY = "http_proxy";
    private static final String BOOT_COUNT = "boot_count";
    private static final String ANDROID_ID = "android_id";

    /**
     * Stores the context in SdkCore rather than in this object. Every lookup reads it back through
     * ContextHolder.getContext(), so whatever context SdkCore holds at call time is the one used.
     */
    public GeneralInfoSource(Context context)
    {
        ContextHolder.setContext(context);
    }

    @Override
    public GeneralInfo getGeneralInfo()
    {
        // Setter order does not affect the result, because each setter is independent. Arguments
        // are evaluated in chain order, so currentTimeMillis and then elapsedRealtime are read
        // last, after all settings.
        GeneralInfo.Builder builder = new GeneralInfo.Builder()
                .dataRoaming(getDataRoaming())
                .deviceProvisioned(getDeviceProvisioned())
                .adbEnabled(getAdbEnabled())
                .airplaneModeRadios(getAirplaneModeRadios())
                .androidBootCount(getBootCount())
                .androidId(getAndroidId())
                .autoTimeEnabled(getAutoTime())
                .brand(getBrand())
                .developmentSettingEnabled(getDevelopmentSettingEnabled())
                .dtmfTone(getDtmfTone())
                .dtmfToneType(getDtmfToneType())
                .endButtonBehavior(getEndButtonBehavior())
                .fontScale(getFontScale())
                .hasSdCard(isSdCardMounted())
                .hourConfig(getHourConfig())
                .httpProxy(getHttpProxy())
                .product(getProduct())
                .screenBrightness(getScreenBrightness())
                .screenBrightnessMode(getScreenBrightnessMode())
                .soundEffectEnabled(getSoundEffectEnabled())
                .userRotation(getUserRotation())
                .vibrateEnabled(getVibrateEnabled())
                .vibrateEnabledWhenRinging(getVibrateWhenRinging())
                .currentTimeMillis(getCurrentTimeMillis())
                .elapsedRealtime(getElapsedRealtime());
        return builder.build();
    }

    private String getBrand()
    {
        return Build.BRAND;
    }

    private String getProduct()
    {
        return Build.PRODUCT;
    }

    /**
     * Read from Settings.Secure rather than System or Global, with no version gate. Any exception
     * during the lookup becomes null.
     */
    @SuppressLint("HardwareIds")
    @Nullable
    private String getAndroidId()
    {
        try
        {
            return Settings.Secure.getString(
                    ContextHolder.getContext().getContentResolver(),
                    ANDROID_ID);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getBootCount()
    {
        // Unlike the other gated readers, the version check sits inside the try, so an exception
        // thrown by the check itself also becomes null.
        try
        {
            // Validate if Android Nougat or above
            if (!Validator.isAboveOrEqualsToAndroid24())
            {
                return null;
            }

            return getGlobalSetting(BOOT_COUNT);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount (MEDIA_MOUNTED_READ_ONLY) or a removed card
     * returns false.
     */
    private boolean isSdCardMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Nullable
    private String getScreenBrightness()
    {
        // Each System reader wraps the lookup in try/catch, so one failing key leaves its field
        // null while the rest of the snapshot still fills.
        try
        {
            return getSystemSetting(SCREEN_BRIGHTNESS);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getScreenBrightnessMode()
    {
        try
        {
            return getSystemSetting(SCREEN_BRIGHTNESS_MODE);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getDtmfToneType()
    {
        // Validate if Android Marshmallow or above
        if (!Validator.isAboveOrEqualsAndroid23())
        {
            return null;
        }

        try
        {
            return getSystemSetting(DTMF_TONE_TYPE);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getDtmfTone()
    {
        try
        {
            return getSystemSetting(DTMF_TONE);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getSoundEffectEnabled()
    {
        try
        {
            return getSystemSetting(SOUND_EFFECTS_ENABLED);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getUserRotation()
    {
        try
        {
            return getSystemSetting(USER_ROTATION);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getHourConfig()
    {
        try
        {
            return getSystemSetting(TIME_12_24);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getFontScale()
    {
        try
        {
            return getSystemSetting(FONT_SCALE);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getEndButtonBehavior()
    {
        try
        {
            return getSystemSetting(END_BUTTON_BEHAVIOR);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getVibrateEnabled()
    {
        try
        {
            return getSystemSetting(VIBRATE_ON);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getVibrateWhenRinging()
    {
        // Validate if Android Marshmallow or above
        if (!Validator.isAboveOrEqualsAndroid23())
        {
            return null;
        }

        try
        {
            return getSystemSetting(VIBRATE_WHEN_RINGING);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getDeviceProvisioned()
    {
        // Validate if Android JellyBean or above
        if (!Validator.isAboveOrEqualsAndroid17())
        {
            return null;
        }

        try
        {
            return getGlobalSetting(DEVICE_PROVISIONED);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getHttpProxy()
    {
        // Validate if Android JellyBean or above
        if (!Validator.isAboveOrEqualsAndroid17())
        {
            return null;
        }

        try
        {
            return getGlobalSetting(HTTP_PROXY);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getDevelopmentSettingEnabled()
    {
        // Validate if Android JellyBean or above
        if (!Validator.isAboveOrEqualsAndroid17())
        {
            return null;
        }

        try
        {
            return getGlobalSetting(DEVELOPMENT_SETTINGS_ENABLED);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getAutoTime()
    {
        // Validate if Android JellyBean or above
        if (!Validator.isAboveOrEqualsAndroid17())
        {
            return null;
        }

        try
        {
            return getGlobalSetting(AUTO_TIME);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getAirplaneModeRadios()
    {
        // Validate if Android JellyBean or above
        if (!Validator.isAboveOrEqualsAndroid17())
        {
            return null;
        }

        try
        {
            return getGlobalSetting(AIRPLANE_MODE_RADIOS);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getDataRoaming()
    {
        // Validate if Android JellyBean or above
        if (!Validator.isAboveOrEqualsAndroid17())
        {
            return null;
        }

        try
        {
            return getGlobalSetting(DATA_ROAMING);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Nullable
    private String getAdbEnabled()
    {
        // Validate if Android JellyBean or above
        if (!Validator.isAboveOrEqualsAndroid17())
        {
            return null;
        }

        try
        {
            return getGlobalSetting(ADB_ENABLED);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Does not catch anything: any exception propagates to the calling reader's catch.
     * Settings.System.getString returns null for a name with no value, and callers pass that null
     * through unchanged.
     */
    private String getSystemSetting(String name)
    {
        return Settings.System.getString(
                ContextHolder.getContext().getContentResolver(),
                name);
    }

    /**
     * Same contract as getSystemSetting but reads Settings.Global; used by getBootCount and the
     * gated Global readers.
     */
    private String getGlobalSetting(String name)
    {
        return Settings.Global.getString(
                ContextHolder.getContext().getContentResolver(),
                name);
    }

    /**
     * Milliseconds since boot, counting time spent in deep sleep. This clock does not move when
     * the wall clock is changed.
     */
    private long getElapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Wall-clock time, which can jump when the clock is set manually or by the network.
     */
    private long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

}
