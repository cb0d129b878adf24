package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the "common" part of a remote configuration: one object per section, under the
 * keys of {@link PreferenceKeys.ChannelKeys} ("en" being the error notifier's events). A missing
 * section leaves its part unset.
 */
public final class ConfigBundleJson
{
    private ConfigBundleJson()
    {
    }

    public static void fromJson(SettingsConfig target, JSONObject json) throws InvalidMappingException
    {
        target.primaryConfig = read(json, "analytics", new EventSettings(), target.primaryConfig);
        target.secondaryConfig = read(json, "critical_events", new EventSettings(), target.secondaryConfig);
        target.tertiaryConfig = read(json, "en", new EventSettings(), target.tertiaryConfig);
        target.privacyConfig = read(json, "ch", new SessionTimes(), target.privacyConfig);
        target.sessionConfig = read(json, "core", new ProtectionConfig(), target.sessionConfig);
        target.registrationConfig = read(json, "privacy", new OptOutData(), target.registrationConfig);
        target.periodicConfig = read(json, "us", new RangeData(), target.periodicConfig);
        target.deviceConfig = read(json, "dvc_inf", new FeatureToggles(), target.deviceConfig);
    }

    public static JSONObject toJson(SettingsConfig source) throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject();
            write(json, "analytics", source.primaryConfig);
            write(json, "critical_events", source.secondaryConfig);
            write(json, "en", source.tertiaryConfig);
            write(json, "ch", source.privacyConfig);
            write(json, "core", source.sessionConfig);
            write(json, "privacy", source.registrationConfig);
            write(json, "us", source.periodicConfig);
            write(json, "dvc_inf", source.deviceConfig);
            return json;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    private static <T extends JsonSerializable> T read(JSONObject json, String key, T section, T current)
            throws InvalidMappingException
    {
        JSONObject sectionJson = json.optJSONObject(key);
        if (sectionJson == null)
        {
            return current;
        }
        section.parseFromJSON(sectionJson);
        return section;
    }

    private static void write(JSONObject json, String key, JsonSerializable section)
            throws InvalidMappingException, JSONException
    {
        if (section != null)
        {
            json.put(key, section.parseToJSON());
        }
    }
}
