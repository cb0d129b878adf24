/*
 * Carries startup options (an app id, several boxed Boolean switches and a set of development
 * device ids) between InLocoOptions, a Map with string keys, and JSON. Each constructor fills the
 * fields from one source, and toOptions() turns them back into an InLocoOptions. JSON reading and
 * writing are handed to InLocoOptionsJson together with this instance. The Boolean fields are
 * boxed, so a value that a source does not supply can stay null instead of becoming false.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class OptionsConfig implements JsonSerializable {
    /**
     * The fields are package-private, so code elsewhere in this package can read and write them
     * directly.
     */
    String appId;
    Boolean visitsEnabledByDefault;
    Boolean screenTrackingEnabled;
    Boolean privacyConsentRequired;
    Boolean logEnabled;
    Set<String> developmentDevices;
    Boolean backgroundWakeupEnabled;

    public OptionsConfig() {
    }

    /**
     * Parsing goes through InLocoOptionsJson. Its InvalidMappingException reaches the caller unchanged.
     */
    public OptionsConfig(@NonNull JSONObject jsonObject) throws InvalidMappingException {
        this();
        parseFromJSON(jsonObject);
    }

    public OptionsConfig(@NonNull InLocoOptions inLocoOptions) {
        appId = inLocoOptions.getAppId();
        visitsEnabledByDefault = inLocoOptions.isVisitsEnabledByDefault();
        screenTrackingEnabled = inLocoOptions.isScreenTrackingEnabled();
        privacyConsentRequired = inLocoOptions.isPrivacyConsentRequired();
        logEnabled = inLocoOptions.isLogEnabled();
        developmentDevices = inLocoOptions.getDevelopmentDevices();
        backgroundWakeupEnabled = inLocoOptions.isBackgroundWakeupEnabled();
    }

    /**
     * Reads each value under a fixed inloco_ key through MapUtils. The device list is copied into
     * a HashSet, which drops duplicates and order, and a null list leaves developmentDevices null
     * rather than empty.
     */
    public OptionsConfig(@NonNull Map<String, Object> options) {
        appId = MapUtils.getString(options, "inloco_app_id");
        visitsEnabledByDefault = MapUtils.getBoolean(options, "inloco_visits_enabled_by_default");
        screenTrackingEnabled = MapUtils.getBoolean(options, "inloco_screen_tracking_enabled");
        privacyConsentRequired = MapUtils.getBoolean(options, "inloco_privacy_consent_required");
        logEnabled = MapUtils.getBoolean(options, "inloco_log_enabled");
        backgroundWakeupEnabled = MapUtils.getBoolean(options, "inloco_background_wakeup_enabled");

        final List<String> devices = MapUtils.getList(options, "inloco_development_devices");
        if (devices != null)
            developmentDevices = new HashSet<>(devices);
        else
            developmentDevices = null;
    }

    /**
     * Passes each field, null ones included, to InLocoOptions.Builder in one chain.
     */
    public InLocoOptions toOptions() {
        return new InLocoOptions.Builder()
                .appId(appId)
                .visitsEnabledByDefault(visitsEnabledByDefault)
                .screenTrackingEnabled(screenTrackingEnabled)
                .privacyConsentRequired(privacyConsentRequired)
                .logEnabled(logEnabled)
                .developmentDevices(developmentDevices)
                .backgroundWakeupEnabled(backgroundWakeupEnabled)
                .build();
    }

    @Override public void parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        InLocoOptionsJson.fromJson(this, jsonObject);
    }

    @Override public JSONObject parseToJSON() throws InvalidMappingException {
        return InLocoOptionsJson.toJson(this);
    }
}
