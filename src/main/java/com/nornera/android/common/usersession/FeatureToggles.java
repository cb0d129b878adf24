package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON form of a {@link DeviceInfoConfig}, under the keys of
 * {@link PreferenceKeys.DeviceStatusKeys}; a missing key keeps the config's default.
 */
public class FeatureToggles implements JsonSerializable
{
    /**
     * The collection switches, in the order of {@link #ENABLED_KEYS}.
     */
    private static final String[] ENABLED_KEYS = {"dvc_en", "btt_en", "cfg_en", "dsp_en", "drm_en", "gnr_en",
            "hdw_en", "apps_en", "mem_en", "str_en", "net_en", "nfc_en", "rgt_en", "tel_en", "wpp_en"};

    Integer sampleSize;
    Long collectionPeriod;
    Boolean[] enabled = new Boolean[ENABLED_KEYS.length];

    public FeatureToggles()
    {
    }

    public FeatureToggles(DeviceInfoConfig config)
    {
        if (config == null)
        {
            return;
        }
        sampleSize = config.getInstalledAppsSampleSize();
        collectionPeriod = config.getCollectionPeriod();
        enabled = new Boolean[]{config.isDeviceInfoCollectionEnabled(), config.isBatteryInfoCollectionEnabled(),
                config.isConfigurationInfoCollectionEnabled(), config.isDisplayInfoCollectionEnabled(),
                config.isDrmInfoCollectionEnabled(), config.isGeneralInfoCollectionEnabled(),
                config.isHardwareInfoCollectionEnabled(), config.isInstalledAppsInfoCollectionEnabled(),
                config.isMemoryInfoCollectionEnabled(), config.isStorageInfoCollectionEnabled(),
                config.isNetworkInfoCollectionEnabled(), config.isNfcInfoCollectionEnabled(),
                config.isRingtoneInfoCollectionEnabled(), config.isTelephonyInfoCollectionEnabled(),
                config.isWallpaperInfoCollectionEnabled()};
    }

    public DeviceInfoConfig snapshot()
    {
        DeviceInfoConfig.Builder builder = new DeviceInfoConfig().toBuilder();
        if (sampleSize != null) builder.setInstalledAppsSampleSize(sampleSize);
        if (collectionPeriod != null) builder.setCollectionPeriod(collectionPeriod);
        if (enabled[0] != null) builder.setDeviceInfoCollectionEnabled(enabled[0]);
        if (enabled[1] != null) builder.setBatteryInfoCollectionEnabled(enabled[1]);
        if (enabled[2] != null) builder.setConfigurationInfoCollectionEnabled(enabled[2]);
        if (enabled[3] != null) builder.setDisplayInfoCollectionEnabled(enabled[3]);
        if (enabled[4] != null) builder.setDrmInfoCollectionEnabled(enabled[4]);
        if (enabled[5] != null) builder.setGeneralInfoCollectionEnabled(enabled[5]);
        if (enabled[6] != null) builder.setHardwareInfoCollectionEnabled(enabled[6]);
        if (enabled[7] != null) builder.setInstalledAppsInfoCollectionEnabled(enabled[7]);
        if (enabled[8] != null) builder.setMemoryInfoCollectionEnabled(enabled[8]);
        if (enabled[9] != null) builder.setStorageInfoCollectionEnabled(enabled[9]);
        if (enabled[10] != null) builder.setNetworkInfoCollectionEnabled(enabled[10]);
        if (enabled[11] != null) builder.setNfcInfoCollectionEnabled(enabled[11]);
        if (enabled[12] != null) builder.setRingtoneInfoCollectionEnabled(enabled[12]);
        if (enabled[13] != null) builder.setTelephonyInfoCollectionEnabled(enabled[13]);
        if (enabled[14] != null) builder.setWallpaperInfoCollectionEnabled(enabled[14]);
        return builder.build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            if (!json.isNull("apps_spl_size")) { sampleSize = json.getInt("apps_spl_size"); }
            if (!json.isNull("clt_per")) { collectionPeriod = json.getLong("clt_per"); }
            for (int i = 0; i < ENABLED_KEYS.length; i++)
            {
                if (!json.isNull(ENABLED_KEYS[i])) { enabled[i] = json.getBoolean(ENABLED_KEYS[i]); }
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject().putOpt("apps_spl_size", sampleSize).putOpt("clt_per", collectionPeriod);
            for (int i = 0; i < ENABLED_KEYS.length; i++)
            {
                json.putOpt(ENABLED_KEYS[i], enabled[i]);
            }
            return json;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
