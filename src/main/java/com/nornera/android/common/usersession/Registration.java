package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Model holding the Registration properties.
 */
public class Registration {

  /**
   * Snapshot of the consent state, ad tracking flag and properties sent in one registration.
   * RegistrationManager compares a fresh snapshot with the stored one through equals to skip
   * unchanged resends.
   */
  private String consentState;
  private boolean adTrackingEnabled;
  private HashMap<String, Serializable> properties;

  /**
   * Registration constructor.
   *
   * @param builder builder
   */
  private Registration(Builder builder) {
    this.consentState = builder.consentState;
    this.adTrackingEnabled = builder.adTrackingEnabled;
    // The map is kept by reference, not copied, so later changes to that map also show up through
    // getProperties and in equals.
    this.properties = builder.properties;
  }

  /**
   * Returns the serialized privacy consent.
   *
   * @return serialized privacy consent
   */
  public String getConsentState() {
    return consentState;
  }

  /**
   * Returns the adTrackingEnabled property.
   *
   * @return the adTrackingEnabled property
   */
  public boolean isAdTrackingEnabled() {
    return adTrackingEnabled;
  }

  /**
   * Returns properties.
   *
   * @return properties
   */
  public HashMap<String, Serializable> getProperties() {
    return properties;
  }

  /**
   * All three fields take part, with null equal only to null. A field added to the class but left
   * out here makes a changed registration look unchanged, and its resend is skipped.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Registration that = (Registration) o;

    return adTrackingEnabled == that.adTrackingEnabled && (consentState != null ? consentState.equals(that.consentState) : that.consentState == null)
        && (properties != null ? properties.equals(that.properties) : that.properties == null);
  }

  /**
   * Must stay consistent with equals: the same fields, with null contributing 0.
   */
  @Override public int hashCode() {
    int result = consentState != null ? consentState.hashCode() : 0;
    result = 31 * result + (adTrackingEnabled ? 1 : 0);
    result = 31 * result + (properties != null ? properties.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "Registration{" + "consentState='" + consentState + '\'' + ", adTrackingEnabled=" + adTrackingEnabled + ", properties=" + properties + '}';

  }

  /**
   * Builder class as builder pattern.
   */
  public static class Builder {
    private String consentState;
    private boolean adTrackingEnabled;
    private HashMap<String, Serializable> properties;

    /**
     * Sets the privacy consent state.
     *
     * @param consentState privacy state
     */
    public Builder setConsentState(final String consentState) {
      this.consentState = consentState;
      return this;
    }

    /**
     * Sets adTrackingEnabled boolean value.
     *
     * @param adTrackingEnabled ad tracking enabled
     */
    public Builder setAdTrackingEnabled(final boolean adTrackingEnabled) {
      this.adTrackingEnabled = adTrackingEnabled;
      return this;
    }

    /**
     * Sets the properties.
     *
     * @param properties properties
     */
    public Builder setProperties(final HashMap<String, Serializable> properties) {
      this.properties = properties;
      return this;
    }

    /**
     * Builds the Registration.
     *
     * @return built Registration
     */
    public Registration build() {
      return new Registration(this);
    }
  }
}
