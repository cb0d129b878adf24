/*
 * Holds an opt-out flag and a set of country codes; false and the static GDPR_COUNTRY_CODES set
 * serve as defaults for null arguments or the no-argument constructor.
 */
package com.nornera.android.common.usersession;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PrivacyConfig {

  public static boolean DEFAULT_OPT_OUT = false;

  /**
   * Uppercase two-letter ISO 3166-1 codes in a mutable HashSet built once at class load;
   * contains() on it is case-sensitive, so lowercase codes do not match.
   */
  public static final Set<String> GDPR_COUNTRY_CODES = new HashSet<>(
      Arrays.asList(
          "AT", "BE", "BG", "HR", "CY", "CZ",
          "DK", "EE", "FI", "FR", "DE", "GR",
          "HU", "IE", "IT", "LV", "LT", "LU",
          "MT", "NL", "PL", "PT", "RO", "SK",
          "SI", "ES", "SE", "GB",
          "GF", "GP", "MQ", "ME",
          "YT", "RE", "MF", "GI", "AX", "PM",
          "GL",
          "BL", "SX", "AW", "CW", "WF", "PF", "NC", "TF",
          "AI", "BM", "IO", "VG", "KY", "FK", "MS",
          "PN", "SH", "GS", "TC",
          "AD", "LI", "MC", "SM", "VA", "JE", "GG", "GI",
          "CH"));

  private boolean optOut;
  private Set<String> countryCodes;

  public PrivacyConfig(Boolean optOut, Set<String> countryCodes) {
    this.optOut = optOut != null ? optOut : DEFAULT_OPT_OUT;
    // With null, the field points at the shared static set itself. getCountryCodes on every such
    // instance returns that one set, so a change made through it shows up in all of them.
    this.countryCodes = countryCodes != null ? countryCodes : GDPR_COUNTRY_CODES;
  }

  public PrivacyConfig() {
    this.optOut = DEFAULT_OPT_OUT;
    this.countryCodes = GDPR_COUNTRY_CODES;
  }

  public boolean isOptOut() {
    return optOut;
  }

  public Set<String> getCountryCodes() {
    return this.countryCodes;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PrivacyConfig)) {
      return false;
    }

    PrivacyConfig that = (PrivacyConfig) o;

    return optOut == that.optOut;
  }

  @Override public int hashCode() {
    return (optOut ? 1 : 0);
  }

  @Override public String toString() {
    return "PrivacyConfig{"
        + "optOut=" + optOut
        + '}';
  }
}
