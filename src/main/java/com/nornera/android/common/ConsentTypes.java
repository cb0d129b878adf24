/*
 * String keys passed to InLoco's consent methods and to ConsentDialogOptions.
 */
package com.nornera.android.common;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@ApiAccess
public class ConsentTypes {

  public static final String ADDRESS_VALIDATION = "address_validation";
  public static final String ADVERTISEMENT = "advertisement";
  public static final String ENGAGE = "engage";
  public static final String EVENTS = "analytics";
  public static final String INSTALLED_APPS = "installed_apps";
  public static final String LOCATION = "location";
  public static final String CONTEXT_PROVIDER = "context_provider";

  public static final String COVID_19_AID = "covid_19_aid";

  /**
   * InLoco.givePrivacyConsent(context, false) passes NONE, and passing true uses ALL. ALL holds
   * the seven keys above but not COVID_19_AID; checkPrivacyConsentMissing instead adds
   * UserConsent.covidTypes to a copy of ALL.
   */
  public static final Set<String> NONE = Collections.emptySet();
  public static final Set<String> ALL = new HashSet<>(Arrays.asList(
      ADDRESS_VALIDATION,
      ADVERTISEMENT,
      ENGAGE,
      EVENTS,
      INSTALLED_APPS,
      LOCATION,
      CONTEXT_PROVIDER
  ));
}
