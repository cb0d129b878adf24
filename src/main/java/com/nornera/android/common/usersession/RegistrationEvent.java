/*
 * Turns a RegistrationRequest into the property map of a base event of type registration_event.
 * The map carries the ad tracking flag, the consent state, the request version and the user
 * properties. The request comes from the builder and is read without a null check, so it has to be
 * set before buildProperties runs.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Event that carries the registration properties data.
 */
public class RegistrationEvent extends BaseEvent {

  private RegistrationRequest request;

  @Override protected Map<String, Serializable> buildProperties() {
    Registration registration = request.getRegistration();
    HashMap<String, Serializable> properties = new HashMap<>();

    MapUtils.put(properties, "ad_tracking_enabled", registration.isAdTrackingEnabled());
    MapUtils.put(properties, "consent_state", registration.getConsentState());
    // registration_version is the number RegistrationStorage.incrementVersion handed out for this
    // send.
    MapUtils.put(properties, "registration_version", request.getVersion());
    MapUtils.put(properties, "properties", registration.getProperties());

    return properties;
  }

  @Override protected String getEventType() {
    return "registration_event";
  }

  /**
   * RegistrationEvent constructor.
   *
   * @param builder request builder
   */
  public RegistrationEvent(Builder builder) {
    super(builder);
    request = builder.request;
  }

  public static class Builder extends BaseEvent2.Builder<Builder> {

    private RegistrationRequest request;

    /**
     * Returns this builder itself, so setters inherited from the generic base builder keep
     * returning RegistrationEvent.Builder.
     */
    @Override public Builder create() {
      return this;
    }

    public Builder setRequest(RegistrationRequest request) {
      this.request = request;
      return this;
    }

    public RegistrationEvent build() {
      return new RegistrationEvent(this);
    }
  }


}
