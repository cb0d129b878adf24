/*
 * Names the app's configuration resource keys and records the resource type, "string", "bool" or
 * "array", under which each key's value is expected. The map is filled once in the static
 * initializer, and the class cannot be instantiated.
 */
package com.nornera.android.common.usersession;

import java.util.HashMap;
import java.util.Map;

public class ConfigKeyTypes
{

    private ConfigKeyTypes()
    {
    }

    public interface ConfigResourceKeys
    {
        String INLOCO_APP_ID = "inloco_app_id";
        String INLOCO_VISITS_ENABLED_BY_DEFAULT = "inloco_visits_enabled_by_default";
        String INLOCO_SCREEN_TRACKING_ENABLED = "inloco_screen_tracking_enabled";
        String INLOCO_PRIVACY_CONSENT_REQUIRED = "inloco_privacy_consent_required";
        String INLOCO_LOG_ENABLED = "inloco_log_enabled";
        String INLOCO_DEVELOPMENT_DEVICES = "inloco_development_devices";
        String INLOCO_BACKGROUND_WAKEUP_ENABLED = "inloco_background_wakeup_enabled";
    }

    /**
     * Public and mutable; a lookup of a key not put below returns null. The
     * visits-enabled-by-default key is typed "string", not "bool".
     */
    public static Map<String, String> keyTypes = new HashMap<>();

    static
    {
        keyTypes.put(ConfigResourceKeys.INLOCO_APP_ID, "string");
        keyTypes.put(ConfigResourceKeys.INLOCO_VISITS_ENABLED_BY_DEFAULT, "string");
        keyTypes.put(ConfigResourceKeys.INLOCO_SCREEN_TRACKING_ENABLED, "bool");
        keyTypes.put(ConfigResourceKeys.INLOCO_PRIVACY_CONSENT_REQUIRED, "bool");
        keyTypes.put(ConfigResourceKeys.INLOCO_LOG_ENABLED, "bool");
        keyTypes.put(ConfigResourceKeys.INLOCO_DEVELOPMENT_DEVICES, "array");
        keyTypes.put(ConfigResourceKeys.INLOCO_BACKGROUND_WAKEUP_ENABLED, "bool");
    }
}
