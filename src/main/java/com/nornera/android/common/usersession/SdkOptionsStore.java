/*
 * Holds the process-wide SDK options, opt-out flag, user consent and location-tracking override,
 * each in an AtomicReference, and persists them in the preferences entry named by
 * PREFERENCES_PROVIDER_CLASS. The singleton constructor loads these values from preferences once
 * RECOVERY_COMPLETE_KEY is set. Otherwise it runs recoverFromFailure, which migrates legacy
 * per-module entries and then sets that flag. Setters swap the in-memory value and write back only
 * on change. Options can instead come from manifest metadata: loadOptionsFromFile switches to that
 * source and stores READ_FROM_FILE_KEY, so starts that load from preferences reread the metadata
 * until setOptions switches back.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.ConsentTypes;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.MetaDataReader;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkOptionsStore {

  private static final String TAG = LogHelper.getTag(SdkOptionsStore.class);

  public static final String PREFERENCES_PROVIDER_CLASS = "com.nornera.android.core.data.local.SdkPreferencesProvider";

  @VisibleForTesting
  static final String OPTIONS_KEY = "in_loco_options";
  @VisibleForTesting
  static final String SDK_OPT_OUT_KEY = "sdk_opt_out";
  @VisibleForTesting
  static final String LOCATION_TRACKING_KEY = "location_tracking_enabled_at_runtime";
  @VisibleForTesting
  static final String DETAILED_CONSENT_KEY = "detailed_user_consent";
  @VisibleForTesting
  static final String RECOVERY_COMPLETE_KEY = "recovery_complete";
  @VisibleForTesting
  static final String MIGRATED_FROM_V4_KEY = "options_migrated_from_version_4";
  @VisibleForTesting
  static final String READ_FROM_FILE_KEY = "read_options_from_file";

  // Legacy class names
  @VisibleForTesting
  static final String PRIVACY_PROVIDER_CLASS = "com.nornera.android.core.privacy.SdkPrivacyProvider";
  @VisibleForTesting
  static final String LOCATION_OPTIONS_CLASS = "com.nornera.android.location.InLocoOptions";
  @VisibleForTesting
  static final String ADS_OPTIONS_CLASS = "com.nornera.android.ads.NorneRaOptions";
  @VisibleForTesting
  static final String ENGAGEMENT_OPTIONS_CLASS = "com.nornera.android.engagement.InLocoEngagementOptions";

  /**
   * Created lazily by getInstance and dropped by reset.
   */
  private static AtomicReference<SdkOptionsStore> instance = new AtomicReference<>();

  private AtomicReference<InLocoOptions> options;
  private AtomicReference<Boolean> sdkOptOut;
  private AtomicReference<UserConsent> consent;
  private AtomicReference<Boolean> locationTrackingOverride;

  private AtomicBoolean readFromFile;

  /**
   * If two threads race here, each may build a store, but compareAndSet keeps the first one stored
   * and both callers return it. The losing constructor has still run, including any preference
   * writes.
   */
  public static SdkOptionsStore getInstance(Context context) {
    SdkOptionsStore sdkOptionsStore = instance.get();
    if (sdkOptionsStore == null) {
      instance.compareAndSet(null, new SdkOptionsStore(context));
      sdkOptionsStore = instance.get();
    }
    return sdkOptionsStore;
  }

  /**
   * The context is stored first because every preferences() call reads it from ContextHolder.
   * readFromFile is loaded before initFromPreferences because that method uses it to choose the
   * options source.
   */
  private SdkOptionsStore(Context context) {
    ContextHolder.setContext(context);

    readFromFile = new AtomicBoolean(preferences().getBoolean(READ_FROM_FILE_KEY, false));

    if (preferences().getBoolean(RECOVERY_COMPLETE_KEY, false)) initFromPreferences();
    else recoverFromFailure();
  }

  /**
   * Never returns null: when no options are held, a freshly built default InLocoOptions is
   * returned.
   */
  @NonNull
  public InLocoOptions getOptions() {
    InLocoOptions options = this.options.get();
    return options != null ? options : new InLocoOptions.Builder().build();
  }

  /**
   * compareAndSet makes only the first switch to file mode do the work. The stored options JSON is
   * removed so the preference copy and the metadata source do not coexist. If reading the metadata
   * fails, options become null and getOptions falls back to defaults.
   */
  public void loadOptionsFromFile() {
    if (readFromFile.compareAndSet(false, true)) {
      saveBooleanPreference(READ_FROM_FILE_KEY, readFromFile.get());
      clearOptionsPreference();
      options.set(readOptionsFromResources());
    }
  }

  /**
   * A value that was never recorded (null) counts as not opted out.
   */
  public boolean isSdkOptOut() {
    Boolean optout = sdkOptOut.get();
    return optout != null ? optout : false;
  }

  @Nullable
  public Boolean getLocationTrackingOverride() {
    return locationTrackingOverride.get();
  }

  /**
   * Each construction path assigns a non-null consent: initFromPreferences falls back to the
   * default, and recovery either migrates a consent or uses the default.
   */
  @NonNull
  public UserConsent getConsent() {
    return consent.get();
  }

  /**
   * Leaving file mode always stores and persists the given options, even when they equal the
   * current ones. Otherwise they are persisted only when they differ from the previous value, and
   * a previous null also triggers a save.
   */
  public void setOptions(@NonNull InLocoOptions options) {

    if (readFromFile.compareAndSet(true, false)) {
      saveBooleanPreference(READ_FROM_FILE_KEY, readFromFile.get());
      this.options.set(options);
      saveOptions();
    } else if (!options.equals(this.options.getAndSet(options))) {
      saveOptions();
    }

  }

  /**
   * A previous null, meaning never set, forces a write, so the first call always persists.
   */
  public void setSdkOptOut(boolean sdkOptOut) {
    Boolean old = this.sdkOptOut.getAndSet(sdkOptOut);
    if (old == null || old != sdkOptOut) saveSdkOptOut();
  }

  public void setConsent(@NonNull UserConsent consent) {
    UserConsent old = this.consent.getAndSet(consent);
    // Writes when either equals or isSameAs reports a difference, so both checks must agree that
    // nothing changed for the write to be skipped.
    if (!consent.equals(old) || !consent.isSameAs(old)) saveConsent();
  }

  public void setLocationTrackingOverride(boolean locationTrackingEnabled) {
    Boolean old = locationTrackingOverride.getAndSet(locationTrackingEnabled);
    if (old == null || old != locationTrackingEnabled)
      saveLocationTrackingOverride();
  }

  /**
   * Checks whether the device is set up as a development device
   *
   * @return true if it is a development device
   */
  public boolean isDevelopmentDevice() {
    // Returns false when no devices are configured or the device id cannot be obtained, and
    // otherwise checks for an exact string match.
    Set<String> devices = getOptions().getDevelopmentDevices();
    if (Validator.isNullOrEmpty(devices))
      return false;

    String deviceId = Device.getDevelopmentDeviceId(ContextHolder.getContext());
    if (Validator.isNullOrEmpty(deviceId))
      return false;

    return devices.contains(deviceId);
  }

  /**
   * Checks whether SDK requires user consent that the user has not given or denied yet
   *
   * @return true if consent is required and still undefined, false otherwise
   */
  public boolean isPrivacyConsentPending() {
    boolean requiredPrivacyConsent = getOptions().isPrivacyConsentRequired();
    UserConsent consent = getConsent();
    // Pending requires both conditions: if consent is not required, an undefined consent never
    // blocks.
    return requiredPrivacyConsent && consent.isUndefined();
  }

  /**
   * Checks whether SDK was configured to require user consent
   *
   * @return true if user consent is required
   */

  public boolean isPrivacyConsentRequired() {
    return getOptions().isPrivacyConsentRequired();
  }

  public boolean isVisitsEnabled() {

    Boolean override = getLocationTrackingOverride();

    // A runtime override wins over the configured default. For example, override false with
    // visitsEnabledByDefault true gives false, and a null override falls through to the options,
    // or to the defaults when none are held.
    return override != null ? override : getOptions().isVisitsEnabledByDefault();

  }

  /**
   * Set only by markMigratedFromVersion4 when a legacy entry held an app id.
   */
  public boolean isMigratedFromVersion4() {
    return preferences().getBoolean(MIGRATED_FROM_V4_KEY, false);
  }

  /**
   * True only when the metadata holds an "inloco_app_id" entry of type String. Any exception while
   * reading metadata yields false.
   */
  public boolean hasInLocoAppIdMetadata() {
    try {
      Map<String, Object> metadata = MetaDataReader.readMetaData(ContextHolder.getContext(), ConfigKeyTypes.keyTypes);
      return metadata.containsKey("inloco_app_id")
          && (metadata.get("inloco_app_id") instanceof String);
    } catch (Throwable t) {
      return false;
    }
  }

  private void initFromPreferences() {

    // options must be assigned before consent, because readConsentFromPreferences may call
    // defaultConsent, which reads this.options.
    options = new AtomicReference<>(
        readFromFile.get() ? readOptionsFromResources() : readOptionsFromPreferences());

    this.sdkOptOut = new AtomicReference<>(getSdkOptOutPreference(SDK_OPT_OUT_KEY));
    this.consent = new AtomicReference<>(readConsentFromPreferences());
    // The helper just reads a nullable boolean for any key. An absent key gives null, meaning no
    // override.
    this.locationTrackingOverride = new AtomicReference<>(getSdkOptOutPreference(LOCATION_TRACKING_KEY));

  }

  /**
   * Unparseable stored JSON is deleted so later starts do not hit it again. The null result makes
   * getOptions return defaults.
   */
  private InLocoOptions readOptionsFromPreferences() {

    InLocoOptions options = null;

    String optionsString = preferences().getString(OPTIONS_KEY, null);
    if (optionsString != null) {
      try {
        JSONObject json = new JSONObject(optionsString);
        options = new OptionsConfig(json).toOptions();
      } catch (InvalidMappingException | JSONException e) {
        preferences().remove(OPTIONS_KEY).commit();
      }
    }

    return options;
  }

  /**
   * Metadata failures are logged to DevLogger and turned into a null result instead of
   * propagating.
   */
  private InLocoOptions readOptionsFromResources() {

    InLocoOptions options = null;

    try {
      Map<String, Object> metadata = MetaDataReader.readMetaData(ContextHolder.getContext(), ConfigKeyTypes.keyTypes);
      options = new OptionsConfig(metadata).toOptions();
    } catch (Throwable t) {
      DevLogger.e("Error reading options from resources: " + t.getMessage());
    }

    return options;
  }

  /**
   * A missing or corrupt stored consent falls back to the default, so this never returns null.
   */
  private UserConsent readConsentFromPreferences() {

    UserConsent consent = null;

    String consentString = preferences().getString(DETAILED_CONSENT_KEY, null);
    if (consentString != null) {
      try {
        JSONObject json = new JSONObject(consentString);
        consent = new ConsentSetData(json).toConsentSet();
      } catch (InvalidMappingException | JSONException e) {
        preferences().remove(DETAILED_CONSENT_KEY).commit();
      }
    }
    if (consent == null) {
      consent = defaultConsent();
    }

    return consent;
  }

  /**
   * No explicit consents, with the required flag taken from the current options; this.options must
   * already be initialised.
   */
  private UserConsent defaultConsent() {
    return UserConsent.fromExplicitConsents(null, isPrivacyConsentRequired());
  }

  private Boolean getSdkOptOutPreference(String prefKey) {
    return readBooleanPreference(preferences(), prefKey);
  }

  /**
   * Returns null for an absent key so that "never set" stays distinct from false.
   */
  private Boolean readBooleanPreference(SharedPreferencesManager.Entry store, String prefKey) {
    if (!store.contains(prefKey))
      return null;
    return store.readBoolean(prefKey);
  }

  /**
   * Both null options and a mapping failure remove the stored key, so a stale JSON string is never
   * left behind.
   */
  private void saveOptions() {
    InLocoOptions options = this.options.get();
    if (options != null) {
      try {
        JSONObject json = new OptionsConfig(options).parseToJSON();
        preferences().put(OPTIONS_KEY, json.toString()).commit();
      } catch (InvalidMappingException e) {
        preferences().remove(OPTIONS_KEY).commit();
      }
    } else {
      preferences().remove(OPTIONS_KEY).commit();
    }
  }

  private void clearOptionsPreference() {
    preferences().remove(OPTIONS_KEY).commit();
  }

  private void saveSdkOptOut() {
    saveBooleanPreference(SDK_OPT_OUT_KEY, this.sdkOptOut.get());
  }

  /**
   * Same policy as saveOptions: a null consent or a mapping failure removes the stored consent.
   */
  private void saveConsent() {
    UserConsent consent = this.consent.get();
    if (consent != null) {
      try {
        JSONObject consentJson = new ConsentSetData(consent).parseToJSON();
        preferences().put(DETAILED_CONSENT_KEY, consentJson.toString()).commit();
      } catch (InvalidMappingException e) {
        preferences().remove(DETAILED_CONSENT_KEY).commit();
      }
    } else {
      preferences().remove(DETAILED_CONSENT_KEY).commit();
    }
  }

  private void markMigratedFromVersion4() {
    preferences().put(MIGRATED_FROM_V4_KEY, true).commit();
  }

  private void saveLocationTrackingOverride() {
    saveBooleanPreference(LOCATION_TRACKING_KEY, this.locationTrackingOverride.get());
  }

  /**
   * A null value removes the key rather than storing a default.
   */
  private void saveBooleanPreference(String prefKey, Boolean value) {
    if (value != null) preferences().put(prefKey, value).commit();
    else preferences().remove(prefKey).commit();
  }

  @NonNull
  private SharedPreferencesManager.Entry preferences() {
    return preferencesFor(PREFERENCES_PROVIDER_CLASS);
  }

  /**
   * An IllegalArgumentException from getEntry is retried exactly once, and a second failure
   * propagates to the caller.
   */
  @NonNull
  private SharedPreferencesManager.Entry preferencesFor(String className) {
    try {
      return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(className);
    }
    catch (IllegalArgumentException e) {
      // Retry once
      return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(className);
    }
  }

  /**
   * Runs when RECOVERY_COMPLETE_KEY is absent. It migrates the opt-out flag and at most one legacy
   * options entry, clears all four legacy entries, and sets the flag last, so a process that dies
   * before that write reruns recovery on its next start.
   */
  private void recoverFromFailure() {

    migrateSdkOptOut();

    // || stops at the first true result, so only the first legacy entry holding an app id is
    // migrated, checked in the order location, ads, engagement.
    boolean optionsMigrated = hasLocationOptionsPreferences() || hasAdsOptionsPreferences() ||
        hasEngagementOptionsPreferences();

    if (!optionsMigrated) {
      // No legacy options found: options start null and consent starts as the default.
      options = new AtomicReference<>(null);
      // options is assigned on the line above because defaultConsent reads it through
      // isPrivacyConsentRequired.
      consent = new AtomicReference<>(defaultConsent());
    }

    // Legacy data carries no runtime override, so recovery always starts without one.
    locationTrackingOverride = new AtomicReference<>(null);

    preferencesFor(PRIVACY_PROVIDER_CLASS).clear();
    preferencesFor(LOCATION_OPTIONS_CLASS).clear();
    preferencesFor(ADS_OPTIONS_CLASS).clear();
    preferencesFor(ENGAGEMENT_OPTIONS_CLASS).clear();

    // The flag is written after the legacy entries are cleared, so the next start takes the
    // initFromPreferences path.
    saveBooleanPreference(RECOVERY_COMPLETE_KEY, true);
  }

  private void migrateSdkOptOut() {
    // Reads the flag from the legacy privacy entry. If it is absent, null is kept and
    // saveSdkOptOut removes the new key.
    Boolean optOut = readBooleanPreference(preferencesFor(PRIVACY_PROVIDER_CLASS), SDK_OPT_OUT_KEY);
    sdkOptOut = new AtomicReference<>(optOut);
    saveSdkOptOut();
  }

  private boolean hasLocationOptionsPreferences() {
    return migrateOptions(LOCATION_OPTIONS_CLASS,
        "com.nornera.android.location.InLocoOptions#LOCATION_KEY",
        "com.nornera.android.location.InLocoOptions#DEVELOPMENT",
        "com.nornera.android.location.InLocoOptions#LOGS_ENABLED",
        "com.nornera.android.location.InLocoOptions#LOCATION_TRACKING_ENABLED",
        "com.nornera.android.location.InLocoOptions#SCREEN_TRACKING_ENABLED",
        "com.nornera.android.location.InLocoOptions#USER_PRIVACY_CONSENT_GIVEN",
        "com.nornera.android.location.InLocoOptions#REQUIRES_USER_PRIVACY_CONSENT",
        "com.nornera.android.location.InLocoOptions#BACKGROUND_WAKEUP_ENABLED");
  }

  /**
   * The ads entry has no visits, screen-tracking or wakeup keys, so those slots are null and
   * migrateOptions skips them.
   */
  private boolean hasAdsOptionsPreferences() {
    return migrateOptions(ADS_OPTIONS_CLASS,
        "com.nornera.android.ads.NorneRaOptions#ADS_KEY",
        "com.nornera.android.ads.NorneRaOptions#DEVELOPMENT",
        "com.nornera.android.ads.NorneRaOptions#LOGS_ENABLED",
        null,
        null,
        "com.nornera.android.ads.NorneRaOptions#USER_PRIVACY_CONSENT_GIVEN",
        "com.nornera.android.ads.NorneRaOptions#REQUIRES_USER_PRIVACY_CONSENT",
        null);
  }

  private boolean hasEngagementOptionsPreferences() {
    return migrateOptions(ENGAGEMENT_OPTIONS_CLASS,
        "com.nornera.android.engagement.InLocoEngagementOptions#LOCATION_KEY",
        "com.nornera.android.engagement.InLocoEngagementOptions#DEVELOPMENT",
        "com.nornera.android.engagement.InLocoEngagementOptions#LOGS_ENABLED",
        "com.nornera.android.engagement.InLocoEngagementOptions#LOCATION_TRACKING_ENABLED",
        "com.nornera.android.engagement.InLocoEngagementOptions#SCREEN_TRACKING_ENABLED",
        "com.nornera.android.engagement.InLocoEngagementOptions#USER_PRIVACY_CONSENT_GIVEN",
        "com.nornera.android.engagement.InLocoEngagementOptions#REQUIRES_USER_PRIVACY_CONSENT",
        "com.nornera.android.engagement.InLocoEngagementOptions#BACKGROUND_WAKEUP_ENABLED");
  }

  /**
   * Returns false without touching any state when the entry lacks the app id key. Otherwise it
   * builds options from whichever optional keys are present, derives consent, persists both and
   * records the migration.
   */
  private boolean migrateOptions(@NonNull String preferencesProvider,
                                 @NonNull String appIdKey,
                                 @Nullable String developmentKey,
                                 @Nullable String logKey,
                                 @Nullable String visitsKey,
                                 @Nullable String screenKey,
                                 @Nullable String consentKey,
                                 @Nullable String privacyKey,
                                 @Nullable String wakeupKey) {
    SharedPreferencesManager.Entry store = preferencesFor(preferencesProvider);

    if (!store.contains(appIdKey))
      return false;

    InLocoOptions.Builder builder = new InLocoOptions.Builder()
        .appId(store.readString(appIdKey));

    if (visitsKey != null && store.contains(visitsKey)) {
      builder.visitsEnabledByDefault(store.readBoolean(visitsKey));
    }

    if (screenKey != null && store.contains(screenKey)) {
      builder.screenTrackingEnabled(store.readBoolean(screenKey));
    }

    if (privacyKey != null && store.contains(privacyKey)) {
      builder.privacyConsentRequired(store.readBoolean(privacyKey));
    }

    if (logKey != null && store.contains(logKey)) {
      builder.logEnabled(store.readBoolean(logKey));
    }

    // A legacy development flag set to true makes the current device's id the only development
    // device.
    if (developmentKey != null && store.getBoolean(developmentKey, false)) {
      String deviceId = Device.getDevelopmentDeviceId(ContextHolder.getContext());
      builder.developmentDevices(new HashSet<>(Collections.singleton(deviceId)));
    }

    if (wakeupKey != null && store.contains(wakeupKey)) {
      builder.backgroundWakeupEnabled(store.readBoolean(wakeupKey));
    }

    // A stored true becomes ALL and a stored false becomes NONE. An absent consent stays null
    // (undefined), and an absent required flag counts as false.
    Boolean privacyConsentRequired = privacyKey != null ? readBooleanPreference(store, privacyKey) : null;
    Boolean consent = consentKey != null ? readBooleanPreference(store, consentKey) : null;

    UserConsent userConsent = UserConsent.fromExplicitConsents(
        consent != null ? consent ? ConsentTypes.ALL : ConsentTypes.NONE : null,
        privacyConsentRequired != null && privacyConsentRequired);

    // Replaces the fields set during recovery before persisting, so saveOptions and saveConsent
    // write these migrated values.
    options = new AtomicReference<>(builder.build());
    this.consent = new AtomicReference<>(userConsent);

    saveOptions();
    saveConsent();
    markMigratedFromVersion4();

    return true;
  }

  /**
   * getInstance may construct a store here first. Clearing every entry, including
   * RECOVERY_COMPLETE_KEY, and dropping the singleton means the next getInstance runs recovery
   * from scratch.
   */
  @VisibleForTesting
  public static void reset(Context context) {
    SdkOptionsStore store = SdkOptionsStore.getInstance(context);
    store.preferences().clear();
    store.preferencesFor(PRIVACY_PROVIDER_CLASS).clear();
    store.preferencesFor(LOCATION_OPTIONS_CLASS).clear();
    store.preferencesFor(ADS_OPTIONS_CLASS).clear();
    store.preferencesFor(ENGAGEMENT_OPTIONS_CLASS).clear();
    instance.set(null);
  }


}
