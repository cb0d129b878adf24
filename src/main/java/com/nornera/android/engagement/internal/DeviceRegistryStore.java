/*
 * Persists a device's registration state in one SharedPreferencesManager entry: the registered
 * config and its timestamp, the push provider and enabled flag, the user, the user address and a
 * config version counter. Every read and write goes through prefs(), which uses the context
 * registered in the constructor, so the constructor must run before any other call. When a value
 * fails to encode, decrypt or decode, its key is removed; reads then return null, so a corrupt
 * value is dropped rather than failing again. migrateEncryption rewrites an address or registered
 * config still stored as plain JSON into an encrypted string.
 */
package com.nornera.android.engagement.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.usersession.PersistableAddress;
import com.nornera.android.common.usersession.UserAddress;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistryStore
        implements DeviceRegistry
{

    public DeviceRegistryStore(Context context)
    {
        // prefs() depends on ContextHolder.getContext(), so the context is registered here.
        ContextHolder.setContext(context);
    }

    @Override
    public RegisteredConfig getRegisteredConfig()
    {
        try
        {
            // A null string means nothing is stored under the key, and null is returned without
            // touching the store.
            String configInString = prefs().getString("registered_config");
            if (configInString == null)
            {
                return null;
            }
            // The codec decrypts and parses the stored string, so a key or format mismatch
            // surfaces as one of the exceptions caught below.
            return new RegisteredConfigCodec(configInString).decode();
        }
        catch (GeneralSecurityException | JSONException e)
        {
            // The unreadable value is deleted, so later calls take the null path at once.
            prefs().remove("registered_config")
                    .commit();

            return null;
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("registered_config")
                    .commit();

            return null;
        }
    }

    @Override
    public void setRegisteredConfig(RegisteredConfig registeredConfig)
    {
        try
        {
            // A null config is ignored, and any previously stored config stays in place.
            if (registeredConfig != null)
            {
                String data = new RegisteredConfigCodec(registeredConfig).encode();
                prefs().put("registered_config", data)
                        .commit();
            }
        }
        catch (InvalidMappingException e)
        {
            // A failed encode also deletes the old value, so the store never keeps a config older
            // than the one the caller tried to save.
            prefs().remove("registered_config")
                    .commit();
        }
        catch (GeneralSecurityException e)
        {
            prefs().remove("registered_config")
                    .commit();
        }
    }

    /**
     * Not part of DeviceRegistry; migrateRegisteredConfig uses it when the config cannot be
     * re-encrypted.
     */
    public void clearRegisteredConfig()
    {
        prefs().remove("registered_config").commit();
    }

    @Override
    public void setRegisteredConfigTimestamp(long timestamp)
    {
        prefs().put("registered_config_timestamp", timestamp)
                .commit();
    }

    @Override
    public long getRegisteredConfigTimestamp()
    {
        // Returns 0 when no timestamp has ever been saved.
        return prefs().getLong("registered_config_timestamp", 0L);
    }

    @Nullable
    @Override
    public PushProvider getPushProvider()
    {
        try
        {
            String pushProviderInString = prefs().getString("push_provider");
            if (pushProviderInString == null)
            {
                return null;
            }
            return PushProviderCodec.decode(pushProviderInString);
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("push_provider")
                    .commit();

            return null;
        }
    }

    @Override
    public void setPushProvider(@NonNull PushProvider provider)
    {
        try
        {
            String pushProviderInString = PushProviderCodec.encode(provider);
            prefs().put("push_provider", pushProviderInString)
                    .commit();
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("push_provider")
                    .commit();
        }
    }

    @Override
    public void clearPushProvider()
    {
        prefs().remove("push_provider").commit();
    }

    @Override
    public boolean isPushEnabled()
    {
        // Push counts as enabled until setPushEnabled(false) has been stored.
        return prefs().getBoolean("push_notifications_enabled", true);
    }

    @Override
    public void setPushEnabled(boolean enabled)
    {
        prefs().put("push_notifications_enabled", enabled).commit();
    }

    @Override
    public void setUser(@NonNull EngageUser user)
    {
        try
        {
            String userInString = EngageUserCodec.encode(user);
            prefs().put("user", userInString)
                    .commit();
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("user")
                    .commit();
        }
    }

    @Nullable
    @Override
    public EngageUser getUser()
    {
        try
        {
            String userInString = prefs().getString("user");
            if (userInString == null)
            {
                return null;
            }
            return EngageUserCodec.decode(userInString);
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("user")
                    .commit();

            return null;
        }
    }

    @Override
    public void clearUser()
    {
        prefs().remove("user").commit();
    }

    @Override
    public void setUserAddress(@NonNull UserAddress userAddress)
    {
        try
        {
            // The address is stored encrypted; getUserAddress reverses this through the same
            // PersistableAddress class.
            String data = new PersistableAddress(userAddress).toEncryptedString();
            prefs().put("user_address", data)
                    .commit();
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("user_address")
                    .commit();
        }
        catch (GeneralSecurityException e)
        {
            prefs().remove("user_address")
                    .commit();
        }
    }

    @Nullable
    @Override
    public UserAddress getUserAddress()
    {
        try
        {
            String data = prefs().getString("user_address");
            if (data == null)
            {
                return null;
            }
            // A decryption error, a mapping error or a JSON error each deletes the stored address
            // and returns null.
            return new PersistableAddress(data).toUserAddress();
        }
        catch (GeneralSecurityException e)
        {
            prefs().remove("user_address")
                    .commit();

            return null;
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("user_address")
                    .commit();

            return null;
        }
        catch (JSONException e)
        {
            prefs().remove("user_address")
                    .commit();

            return null;
        }
    }

    @Override
    public void clearUserAddress()
    {
        prefs().remove("user_address").commit();
    }

    @Override
    public synchronized int incrementConfigVersion()
    {
        final int currentVersion = getConfigVersion();
        final int newVersion = currentVersion + 1;
        prefs().put("registered_config_version", newVersion).commit();
        return newVersion;
    }

    private int getConfigVersion()
    {
        return prefs().getInt("registered_config_version", 0);
    }

    @Override
    public void clearAll()
    {
        // Removes these five keys. None of them is written by the other methods here, so the
        // registered config, push state, user, address and version stay stored.
        prefs()
                .remove("last_registered_device")
                .remove("last_failed_request")
                .remove("register_device_state")
                .remove("opt_in_state")
                .remove("user_opt_in_setting")
                .commit();
    }

    @Override
    public void migrateEncryption()
    {
        // The address is migrated first because migrateRegisteredConfig reads it back through
        // getUserAddress, which expects the encrypted form, and copies it into the config JSON.
        migrateUserAddress();
        migrateRegisteredConfig();
    }

    private void migrateUserAddress()
    {
        // Only a value that parses as a JSON object is treated as plain text and encrypted; a
        // value that fails to parse is left unchanged.
        String encryptedData = prefs().getString("user_address");
        if (encryptedData != null)
        {
            try
            {
                JSONObject addressJson = new JSONObject(encryptedData);
                try
                {
                    String encryptedAddressData = CryptographyUtils.encrypt(addressJson.toString());
                    prefs().put("user_address", encryptedAddressData)
                            .commit();
                }
                catch (GeneralSecurityException e)
                {
                    // If encryption fails, the plain address is deleted instead of being left in
                    // place.
                    clearUserAddress();
                }
            }
            catch (JSONException e)
            {
                // Ignore.
            }
        }
    }

    private void migrateRegisteredConfig()
    {
        String encryptedData = prefs().getString("registered_config");
        if (encryptedData != null)
        {
            try
            {
                JSONObject registeredConfigJson = new JSONObject(encryptedData);
                try
                {
                    // If the address cannot be read, getUserAddress deletes it and returns null,
                    // and the config is then encrypted without an address field.
                    UserAddress address = getUserAddress();
                    if (address != null)
                    {
                        PersistableAddress userAddressCodec = new PersistableAddress(address);
                        registeredConfigJson.putOpt("address", userAddressCodec.parseToJSON());
                    }
                    String encryptedRegisteredConfigData = CryptographyUtils.encrypt(registeredConfigJson.toString());
                    prefs().put("registered_config", encryptedRegisteredConfigData)
                            .commit();

                }
                catch (GeneralSecurityException | InvalidMappingException e)
                {
                    // Any failure here drops the whole registered config.
                    clearRegisteredConfig();
                }
            }
            catch (JSONException e)
            {
                // Ignore.
            }
        }
    }

    /**
     * Looked up on every call rather than cached, so it always uses the context currently held by
     * ContextHolder.
     */
    private SharedPreferencesManager.Entry prefs()
    {
        return SharedPreferencesManager.getInstance(ContextHolder.getContext())
                .getEntry("com.nornera.android.engagement.core.data.local.DeviceRegistry");
    }
}
