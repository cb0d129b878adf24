/*
 * Registers and runs a chain of one-time migrations and cleanups for the SDK's local storage on a
 * MigrationManager built inside runMigrations. Each step is a Migration tagged with a version from
 * 1 to 6 and added either as a migration or as a cleanup. Nothing runs until execute is called at
 * the end. The steps move legacy SharedPreferences data into newer stores (remote config, user
 * consent, registration properties), then delete the legacy stores or strip the legacy keys they
 * read. The class holds no state of its own, and every step reaches storage through
 * SharedPreferencesManager.getInstance on the captured context.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.common.usersession.DatabaseCleaner;
import com.nornera.android.core.private_.Migration;
import com.nornera.android.core.private_.MigrationControlCenter;
import com.nornera.android.core.private_.MigrationManager;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.profile.UserProfile;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the common SDK migrations.
 */
public class CommonMigrator {

    private static final String logTag = LogHelper.getTag(CommonMigrator.class);

    private static final String migrationManagerClass = "com.nornera.android.common.core.migration.CommonMigrationManager";
    /**
     * Passed to the MigrationManager together with the steps below, and equal to the highest
     * version tag any of them uses.
     */
    private static final int migrationVersion = 6;

    @VisibleForTesting
    static final List<String> criticalErrorTypes = Collections.singletonList("NorneRaCriticalError");

    @VisibleForTesting
    static final String userRegistryClass = "com.nornera.android.common.core.user.UserRegistry";

    @VisibleForTesting
    static final String deviceRegistryClass = "com.nornera.android.engagement.core.data.local.DeviceRegistry";

    /**
     * Device registry key of the legacy address, also reused as the registration property key for
     * the converted address.
     */
    static final String userAddressKey = "user_address";

    static final String userKey = "user";

    /**
     * Field read from the legacy user JSON, and also the registration property key the user id is
     * stored under.
     */
    static final String userIdKey = "user_id";

    @VisibleForTesting
    static final String remoteConfigRegistryClass = "com.nornera.android.common.core.remoteconfig.fetcher.RemoteConfigFetcherRegistry";

    @VisibleForTesting
    static final String cyclicReloaderClass = "com.nornera.android.core.config.CyclicReloader";

    static final String pushProviderNameKey = "push_provider_name";
    static final String pushProviderTokenKey = "push_provider_token";
    static final String pushNotificationsEnabledKey = "push_notifications_enabled";

    /**
     * Device registry key whose value is a JSON object holding push_provider_name and
     * push_provider_token, which migration 4 copies out as two separate properties.
     */
    static final String pushProviderKey = "push_provider";

    /**
     * Store names used by migration 1: only the location config store is read, and all three are
     * deleted afterwards.
     */
    static final String locationSdkConfigClass = "com.nornera.LocationSdkConfig";
    static final String adsSdkConfigClass =  "com.nornera.AdsSdkConfig";
    static final String engageSdkConfigClass =  "com.nornera.EngageSdkConfig";
    static final String objectKey = "object";
    static final String privacyKey = "privacy";
    static final String optOutKey = "opt_out";
    static final String userConsentKey = "user_consent";
    static final String consentTypesKey = "consent_types";
    static final String ivKey = "iv";

    static final String legacyPushProviderName = "push_provider_name";
    static final String legacyPushProviderToken = "push_provider_token";
    static final String legacyPushNotificationsEnabled = "push_notifications_enabled";

    /**
     * Consent types added to the user's consent, together with the string "undefined", by every
     * branch of migration 2.
     */
    static final Set<String> covidAidConsentTypes = new HashSet<>(Collections.singletonList("covid_19_aid"));

    static final String wakeUpDbClass = "com.nornera.android.core.util.wakeup.WakeUpDb";

    @VisibleForTesting
    static final String timeIntervalKey = "time_interval";

    @VisibleForTesting
    static final String systemCurrentTimeKey = "system_current_time";

    /**
     * Builds the control center and manager, registers every step in source order, then calls
     * execute. Each step's Runnable captures the Context and reads storage through it when it
     * runs.
     */
    public static void runMigrations(final Context context) {
        MigrationControlCenter migrationControlCenter = new MigrationControlCenter(context, migrationManagerClass);
        MigrationManager migrationManager = new MigrationManager(migrationVersion, migrationControlCenter);

        // Version 1 turns the legacy location config into the common remote config. The stored
        // value is decrypted and its privacy.opt_out boolean becomes the PrivacyConfig flag. The
        // result is then wrapped as {"ts": 0, "configs": {"common": ...}} and passed through
        // ConfigsSerializer to produce the object that RemoteConfigStorage saves.
        migrationManager.addMigration(new Migration(1, "Migrate configs", new Runnable() {
            @Override
            public void run() {
                SharedPreferencesManager provider = SharedPreferencesManager.getInstance(context);
                SharedPreferencesManager.Entry locationSdkConfig = provider.getEntry(locationSdkConfigClass);
                RemoteConfigStorage remoteConfigStorage = new RemoteConfigStorage();
                String encryptedLocationConfigs = locationSdkConfig.getString(objectKey);
                // With no stored value there is nothing to convert, but the three legacy stores
                // below are still deleted.
                if (encryptedLocationConfigs != null) {
                    try {
                        String locationConfigs = CryptographyUtils.decrypt(encryptedLocationConfigs);
                        boolean privacyEnabled = new JSONObject(locationConfigs)
                                .getJSONObject(privacyKey).getBoolean(optOutKey);
                        PrivacyConfig privacy = new PrivacyConfig(
                                privacyEnabled,
                                null
                        );
                        CommonSdkConfig commonConfig = new CommonSdkConfig.CommonSdkConfigBuilder()
                                .setPrivacyConfig(privacy)
                                .build();
                        JSONObject commonJsonObject = new SettingsConfig(commonConfig).parseToJSON();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("common", commonJsonObject);

                        JSONObject storedObjectJson = new JSONObject();
                        storedObjectJson.put("ts", 0L);
                        storedObjectJson.put("configs", jsonObject);
                        JsonSource remoteConfig = ConfigsSerializer.fromJson(storedObjectJson);
                        remoteConfigStorage.save(remoteConfig);
                    } catch (Throwable t) {
                        // Any throwable from decryption, JSON reading (for example a missing
                        // privacy or opt_out field) or saving lands here and clears the remote
                        // config storage.
                        remoteConfigStorage.clear();
                    }
                }

                // Runs whether or not the conversion succeeded, so after this step the legacy
                // config is gone even when it could not be converted.
                provider.deleteStore(locationSdkConfigClass);
                provider.deleteStore(adsSdkConfigClass);
                provider.deleteStore(engageSdkConfigClass);
            }
        }));

        // Version 1 cleanup whose task comes from DatabaseCleaner, configured with
        // criticalErrorTypes.
        migrationManager.addCleanup(new Migration(1, "Delete DBs", DatabaseCleaner.deleteDatabasesTask(context, criticalErrorTypes)));

        migrationManager.addMigration(new Migration(1, "Encrypt Shared Preferences", new Runnable() {
            @Override
            public void run() {
                SharedPreferencesManager provider = SharedPreferencesManager.getInstance(context);
                // A failure inside encryptStores is caught and ignored, so the step finishes
                // either way.
                try {
                    provider.encryptStores();
                } catch (Throwable t) {
                }
            }
        }));

        // Version 2 rebuilds the consent held in SdkOptionsStore, and every path adds
        // covidAidConsentTypes on top of the consent it chose.
        migrationManager.addMigration(new Migration(2, "Migrates user consents", new Runnable() {
            @Override
            public void run() {
                SdkOptionsStore sdkOptionsStore = SdkOptionsStore.getInstance(context);
                // Stores already migrated from version 4 keep their current consent and only gain
                // the extra consent types; the legacy preferences are not read.
                if (sdkOptionsStore.isMigratedFromVersion4()){
                    sdkOptionsStore.setConsent(
                            UserConsent.withConsents(
                                    sdkOptionsStore.getConsent(),
                                    covidAidConsentTypes,
                                    "undefined"
                            )
                    );
                    return;
                }

                SharedPreferencesManager provider = SharedPreferencesManager.getInstance(context);
                SharedPreferencesManager.Entry registry = provider.getEntry("com.nornera.android.core.data.local.SdkPreferencesProvider");
                String result = registry.getString(userConsentKey);
                // With no legacy consent saved, consent is implied only for a first install where
                // privacy consent is required. For example, a device history of exactly {50801}
                // with consent required gives fromExplicitConsents(null, true). A history with any
                // second entry, or consent not required, gives false.
                if (result == null) {
                    SortedSet<Integer> deviceHistory = Device.getDeviceSdkHistory(ContextHolder.getContext());
                    boolean firstInstallOfAdAwareSdk = deviceHistory.size() == 1 &&
                            deviceHistory.contains(50801);
                    boolean implicitConsent = firstInstallOfAdAwareSdk && sdkOptionsStore.isPrivacyConsentRequired();
                    sdkOptionsStore.setConsent(
                            UserConsent.withConsents(
                                    UserConsent.fromExplicitConsents(null, implicitConsent),
                                    covidAidConsentTypes,
                                    "undefined"
                            )
                    );
                } else {
                    try {
                        // A saved consent is a JSON object whose consent_types array lists the
                        // granted types, and duplicates collapse in the set. A value that is not a
                        // JSON object, or that lacks the array, throws JSONException and falls to
                        // the catch, which records no types and false.
                        JSONArray array = new JSONObject(result).getJSONArray(consentTypesKey);
                        Set<String> consentTypesSet = new HashSet<>();
                        for (int i = 0; i < array.length(); i++) {
                            consentTypesSet.add(array.getString(i));
                        }
                        sdkOptionsStore.setConsent(
                                UserConsent.withConsents(
                                        UserConsent.fromExplicitConsents(consentTypesSet, true),
                                        covidAidConsentTypes,
                                        "undefined"
                                )
                        );
                    } catch (JSONException e) {
                        sdkOptionsStore.setConsent(
                                UserConsent.withConsents(
                                        UserConsent.fromExplicitConsents(null, false),
                                        covidAidConsentTypes,
                                        "undefined"
                                )
                        );
                    }
                }
            }
        }));

        // Version 2 cleanup that clears the saved UserProfile.
        migrationManager.addCleanup(new Migration(2, "Delete User Profile", new Runnable() {
            @Override
            public void run() {
                UserProfile.clearSavedProfile(context);
            }
        }));

        migrationManager.addCleanup(new Migration(3, "Delete Installation ID IV", new Runnable() {
            @Override
            public void run() {
                // Removes only the iv key from that store and commits, leaving its other keys in
                // place.
                SharedPreferencesManager.getInstance(context)
                        .getEntry("7OLmdmz8vjKtQQKjEuy0")
                        .remove(ivKey)
                        .commit();
            }
        }));

        // Version 4 gathers the legacy user id, address and push settings from the user and device
        // registries into the registration properties map, then removes the legacy keys.
        migrationManager.addMigration(new Migration(4, "Migrate user to registration properties", new Runnable() {
            @Override
            public void run() {
                PropertiesSource propertiesStorage = new PropertiesStorage();
                SharedPreferencesManager.Entry deviceRegistry = getRegistry(context, deviceRegistryClass);
                SharedPreferencesManager.Entry userRegistry = getRegistry(context, userRegistryClass);
                HashMap registrationProperties = propertiesStorage.getProperties();

                // Starts from the properties already stored, so existing values are kept unless a
                // legacy value writes to the same key.
                if (registrationProperties == null)
                {
                    registrationProperties = new HashMap<>();
                }

                // When both registries hold a user entry, the user registry's entry is used.
                final String userInfo = userRegistry.getString(userKey) != null ?
                        userRegistry.getString(userKey) :
                        deviceRegistry.getString(userKey);

                if (userInfo != null)
                {
                    try
                    {
                        // A user entry that is not JSON, or that has no user_id, is skipped and
                        // leaves the map unchanged.
                        JSONObject userJson = new JSONObject(userInfo);
                        registrationProperties.put(userIdKey, userJson.getString(userIdKey));
                    }
                    catch (Exception e)
                    {
                    }
                }

                final String userAddress = deviceRegistry.getString(userAddressKey);

                // The address is first parsed as JSON through PersistableAddress.parseFromJSON.
                // Only a value that is not JSON at all falls back to the string constructor. A
                // JSON address that fails to parse is dropped and is not retried as a string.
                if (userAddress != null)
                {
                    try
                    {
                        JSONObject userAddressJson = new JSONObject(userAddress);
                        try
                        {
                            PersistableAddress persistableAddress = new PersistableAddress();
                            persistableAddress.parseFromJSON(userAddressJson);
                            registrationProperties.put(userAddressKey, persistableAddress.toMap());
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    catch (JSONException je)
                    {
                        try
                        {
                            PersistableAddress persistableAddress = new PersistableAddress(userAddress);
                            registrationProperties.put(userAddressKey, persistableAddress.toMap());
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

                // The flag is copied only when the key exists in the device registry, so a missing
                // flag adds nothing to the map.
                final boolean pushNotificationsEnabled = deviceRegistry.contains(pushNotificationsEnabledKey);
                if (pushNotificationsEnabled)
                {
                    try
                    {
                        Boolean pushEnabled = deviceRegistry.getBoolean(pushNotificationsEnabledKey);
                        registrationProperties.put(pushNotificationsEnabledKey, pushEnabled);
                    }
                    catch (Exception e)
                    {
                    }
                }

                final String pushProvider = deviceRegistry.getString(pushProviderKey);
                if (pushProvider != null)
                {
                    try
                    {
                        // The name is put into the map before the token is read, so a provider
                        // JSON that lacks a token still leaves its name in the map.
                        JSONObject pushProviderJson = new JSONObject(pushProvider);
                        registrationProperties.put(pushProviderNameKey, pushProviderJson.getString(pushProviderNameKey));
                        registrationProperties.put(pushProviderTokenKey, pushProviderJson.getString(pushProviderTokenKey));
                    }
                    catch (Exception e)
                    {
                    }
                }

                // Properties are written only when the map holds at least one entry, whether
                // gathered here or already stored.
                if (!registrationProperties.isEmpty())
                {
                    propertiesStorage.setProperties(registrationProperties);
                }

                // Legacy keys are removed only after every read above, and each registry is
                // committed once at the end.
                userRegistry.remove(userKey);
                deviceRegistry.remove(userKey);
                deviceRegistry.remove(userAddressKey);
                deviceRegistry.remove(pushNotificationsEnabledKey);
                deviceRegistry.remove(pushProviderNameKey);
                deviceRegistry.remove(pushProviderTokenKey);
                userRegistry.commit();
                deviceRegistry.commit();
            }
        }));

        // Version 5 cleanup that deletes the two legacy scheduling stores.
        migrationManager.addCleanup(new Migration(5, "Delete old scheduling Shared Preferences", new Runnable() {
            @Override
            public void run() {
                SharedPreferencesManager provider = SharedPreferencesManager.getInstance(context);
                provider.deleteStore(remoteConfigRegistryClass);
                provider.deleteStore(cyclicReloaderClass);
            }
        }));

        // Two cleanups share version 6: this one deletes the wake-up store, and the next strips
        // the two time keys from the TimeProvider store.
        migrationManager.addCleanup(new Migration(6, "Delete old wake up Shared Preferences", new Runnable() {
            @Override
            public void run() {
                SharedPreferencesManager provider = SharedPreferencesManager.getInstance(context);
                provider.deleteStore(wakeUpDbClass);
            }
        }));

        migrationManager.addCleanup(new Migration(6, "Delete old wake up Time Provider fields", new Runnable() {
            @Override
            public void run() {
                getRegistry(context, "com.nornera.android.core.util.time.TimeProvider")
                    .remove(timeIntervalKey)
                    .remove(systemCurrentTimeKey)
                    .commit();
            }
        }));

        // Runs the registered steps; all code above this line only registers them.
        migrationManager.execute();
    }

    /**
     * Returns the SharedPreferencesManager entry for the named store; used by migration 4 and the
     * last cleanup.
     */
    private static SharedPreferencesManager.Entry getRegistry(Context context, String registry) {
        SharedPreferencesManager provider = SharedPreferencesManager.getInstance(context);
        return provider.getEntry(registry);
    }
}
