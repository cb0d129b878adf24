/*
 * Converts PrivacyEventData to and from a JSONObject whose keys match PrivacyEventData.toMap.
 * consents is written as an array of ConsentEntry objects and consent_types as an array of
 * strings. Any JSONException in either direction becomes InvalidMappingException.
 */
package com.nornera.android.common.usersession;

import java.util.HashSet;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrivacyEventDataJson {

  public static JSONObject toJson(PrivacyEventData obj) throws InvalidMappingException {

    try {

      JSONObject json = new JSONObject();

      // With org.json, a null value removes the key, so null fields are left out of the output
      // instead of being written as JSON null.
      json.put("privacy_consent_status", obj.status);
      json.put("privacy_consent_required", obj.consentRequired);
      json.put("remote_opt_out", obj.remoteOptOut);
      json.put("local_opt_out", obj.localOptOut);
      json.put("sdk_opt_out", obj.sdkOptOut);

      // A null set writes no key and an empty set writes an empty array; null elements are skipped
      // in both arrays.
      if (obj.consents != null) {
        JSONArray consentsEntry = new JSONArray();
        for (ConsentEntry entry : obj.consents) {
          if (entry != null)
            consentsEntry.put(entry.parseToJSON());
        }
        json.put("consents", consentsEntry);
      }

      if (obj.consentTypes != null) {
        JSONArray consentTypesEntry = new JSONArray();
        for (String entry : obj.consentTypes) {
          if (entry != null)
            consentTypesEntry.put(entry);
        }
        json.put("consent_types", consentTypesEntry);
      }

      json.put("consent_ts", obj.timestamp);
      json.put("consent_tz", obj.timezone);

      return json;
    }
    catch (JSONException e) {
      throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * A key that is missing or holds JSON null leaves its field unchanged. If "consents" or
   * "consent_types" is present but not an array, the field becomes an empty set. Any JSONException
   * is rethrown as InvalidMappingException.
   */
  public static void fromJson(PrivacyEventData obj, JSONObject json) throws InvalidMappingException {

    try {
      if (!json.isNull("privacy_consent_status"))
        obj.status = json.getString("privacy_consent_status");

      if (!json.isNull("privacy_consent_required"))
        obj.consentRequired = json.getBoolean("privacy_consent_required");

      if (!json.isNull("remote_opt_out"))
        obj.remoteOptOut = json.getBoolean("remote_opt_out");

      if (!json.isNull("local_opt_out"))
        obj.localOptOut = json.getBoolean("local_opt_out");

      if (!json.isNull("sdk_opt_out"))
        obj.sdkOptOut = json.getBoolean("sdk_opt_out");

      if (!json.isNull("consents")) {
        // The set is replaced, not merged. A non-object element makes getJSONObject throw, and the
        // catch below converts that. ConsentEntry keeps identity equality, so repeated identical
        // elements all stay.
        obj.consents = new HashSet<>();
        JSONArray consentsEntry = json.optJSONArray("consents");
        if(consentsEntry != null) {
          for (int i=0 ; i < consentsEntry.length() ; i++) {
            ConsentEntry entry = new ConsentEntry();
            entry.parseFromJSON(consentsEntry.getJSONObject(i));
            obj.consents.add(entry);
          }
        }
      }

      if (!json.isNull("consent_types")) {
        // Types go into a HashSet, so a repeated string is kept once; for example, two "a"
        // elements yield a one-element set.
        obj.consentTypes = new HashSet<>();
        JSONArray consentTypesEntry = json.optJSONArray("consent_types");
        if(consentTypesEntry != null) {
          for (int i=0 ; i < consentTypesEntry.length() ; i++) {
            obj.consentTypes.add(consentTypesEntry.getString(i));
          }
        }
      }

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
