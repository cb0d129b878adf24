package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration model that is able to handle Json conversions
 */
public class RegistrationData implements JsonSerializable {

  /**
   * Carries Registration fields to and from JSON. The properties map is handled in this class,
   * while the other fields go through RegistrationDataJson.
   */
  String consentState;
  boolean adTrackingEnabled;
  private HashMap<String, Serializable> properties;

  /**
   * Creates a RegistrationData object with a given
   * {@link Registration}
   *
   * @param registration
   */
  public RegistrationData(Registration registration) {
    consentState = registration.getConsentState();
    adTrackingEnabled = registration.isAdTrackingEnabled();
    properties = registration.getProperties();
  }

  /**
   * Creates a RegistrationData object with a given JSON object
   *
   * @param jsonData
   * @throws InvalidMappingException
   */
  public RegistrationData(JSONObject jsonData) throws InvalidMappingException {
    parseFromJSON(jsonData);
  }

  /**
   * Empty constructor to create an empty object that can be used in the
   * {@link #parseFromJSON(JSONObject)}
   */
  public RegistrationData() {
  }

  /**
   * Builds a {@link Registration} based
   * on the current RegistrationData content
   *
   * @return A Registration object with the same content as this
   * RegistrationData
   */
  public Registration toRegistration() {
    return new Registration.Builder().setAdTrackingEnabled(adTrackingEnabled)
                                     .setConsentState(consentState).setProperties(properties)
                                     .build();
  }

  @Override public void parseFromJSON(JSONObject jsonData) throws InvalidMappingException {
    RegistrationDataJson.fromJson(this, jsonData);
    // The properties key is optional. When it is absent, the current properties value is left as
    // is, which is null on a freshly constructed object.
    JSONObject json = jsonData.optJSONObject("properties");
    if (json != null) {
      try {
        properties = JsonUtils.fromJson(json);
      } catch (JSONException e) {
        throw new InvalidMappingException("Failed to parse registration properties");
      }
    }
  }

  @Override public JSONObject parseToJSON() throws InvalidMappingException {
    JSONObject json = RegistrationDataJson.toJson(this);
    // Null properties are left out of the output, so a round trip gives back null rather than an
    // empty map.
    if (properties != null) {
      JSONObject props = JsonUtils.toJson(properties);
      try {
        json.putOpt("properties", props);
      } catch (JSONException e) {
        throw new InvalidMappingException("Failed to serialize registration properties");
      }
    }
    return json;
  }
}
