/*
 * Maps a ConsentEntry to and from a JSONObject under the keys consent_type, consent_status,
 * consent_ts and consent_tz. Any JSONException becomes InvalidMappingException.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentEntryJson {

  public static JSONObject toJson(ConsentEntry obj) throws InvalidMappingException {

    try {

      JSONObject json = new JSONObject();

      // With org.json, putting a null value removes the key, so null fields are left out of the
      // output rather than written as JSON null.
      json.put("consent_type", obj.consentType);
      json.put("consent_status", obj.consentStatus);
      json.put("consent_ts", obj.timestamp);
      json.put("consent_tz", obj.timezone);

      return json;
    }
    catch (JSONException e) {
      throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Keys that are missing or null leave their fields unchanged. A value of the wrong type is
   * rethrown as InvalidMappingException.
   */
  public static void fromJson(ConsentEntry obj, JSONObject json) throws InvalidMappingException {

    try {
      if (!json.isNull("consent_type"))
        obj.consentType = json.getString("consent_type");

      if (!json.isNull("consent_status"))
        obj.consentStatus = json.getString("consent_status");

      // The timestamp is read as a primitive long and stored boxed in the Long field.
      if (!json.isNull("consent_ts"))
        obj.timestamp = json.getLong("consent_ts");

      if (!json.isNull("consent_tz"))
        obj.timezone = json.getString("consent_tz");
    }
    catch (JSONException e) {
      throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
