/*
 * Converts an OptionsConfig's public fields to and from a flat JSON object with snake_case keys.
 * toJson writes each field under its key. fromJson assigns only the fields whose key is present
 * and non-null, so absent keys leave the target's current values untouched. Any JSONException in
 * either direction is rethrown as InvalidMappingException, keeping the original message and cause.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InLocoOptionsJson {

  public static JSONObject toJson(OptionsConfig options) throws InvalidMappingException {
    try {
      JSONObject object = new JSONObject();

      object.put("app_id", options.appId);
      object.put("visits_enabled_by_default", options.visitsEnabledByDefault);
      object.put("screen_tracking_enabled", options.screenTrackingEnabled);
      object.put("privacy_consent_required", options.privacyConsentRequired);
      object.put("log_enabled", options.logEnabled);
      // A null device set leaves the "development_devices" key out entirely. Null entries inside
      // the set are skipped, so reading the result back yields only non-null strings.
      if (options.developmentDevices != null) {
        JSONArray array = new JSONArray();
        for (String device : options.developmentDevices) {
          if (device != null) array.put(device);
        }
        object.put("development_devices", array);
      }
      object.put("background_wakeup_enabled", options.backgroundWakeupEnabled);

      return object;
    } catch (JSONException e) {
      throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Mutates the given options in place instead of building a new one. If a later key has the wrong
   * type, getBoolean throws partway through, and the fields assigned before it keep their new
   * values.
   */
  public static void fromJson(OptionsConfig options, JSONObject object) throws InvalidMappingException {
    try {
      if (!object.isNull("app_id"))
        options.appId = object.getString("app_id");

      if (!object.isNull("visits_enabled_by_default"))
        options.visitsEnabledByDefault = object.getBoolean("visits_enabled_by_default");

      if (!object.isNull("screen_tracking_enabled"))
        options.screenTrackingEnabled = object.getBoolean("screen_tracking_enabled");

      if (!object.isNull("privacy_consent_required"))
        options.privacyConsentRequired = object.getBoolean("privacy_consent_required");

      if (!object.isNull("log_enabled"))
        options.logEnabled = object.getBoolean("log_enabled");

      // The set is replaced as soon as the key is non-null, even when the value is not an array.
      // optJSONArray then returns null, so for example "development_devices": "abc" leaves an
      // empty set rather than failing.
      if (!object.isNull("development_devices")) {
        options.developmentDevices = new HashSet<>();
        JSONArray array = object.optJSONArray("development_devices");
        if (array != null) {
          for (int i = 0; i < array.length(); i++)
            options.developmentDevices.add(array.getString(i));
        }
      }

      if (!object.isNull("background_wakeup_enabled"))
        options.backgroundWakeupEnabled = object.getBoolean("background_wakeup_enabled");

    } catch (JSONException e) {
      throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
    }
  }

}
