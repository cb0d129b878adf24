package com.nornera.android.engagement.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.private_.PreferencesProvider;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.StringEncryptor;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps registration state in one preferences file. A value that cannot be decoded or encoded is
 * removed and then treated as absent.
 */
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
            String configInString = prefs().getString("registered_config");
            if (configInString == null)
            {
                return null;
            }
            return new RegisteredConfigCodec(configInString).decode();
        }
        catch (GeneralSecurityException | JSONException e)
        {
            // An undecodable value is deleted so later reads do not keep failing on it.
            prefs().remove("registered_config")
                    .apply();

            return null;
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("registered_config")
                    .apply();

            return null;
        }
    }

    @Override
    public void setRegisteredConfig(RegisteredConfig registeredConfig)
    {
        try
        {
            // A null argument leaves the stored value unchanged. clearRegisteredConfig removes it.
            if (registeredConfig != null)
            {
                String data = new RegisteredConfigCodec(registeredConfig).encode();
                prefs().putString("registered_config", data)
                        .apply();
            }
        }
        catch (InvalidMappingException e)
        {
            // When encoding fails, the previous value is removed rather than kept stale.
            prefs().remove("registered_config")
                    .apply();
        }
        catch (GeneralSecurityException e)
        {
            prefs().remove("registered_config")
                    .apply();
        }
    }

    public void clearRegisteredConfig()
    {
        prefs().remove("registered_config").apply();
    }

    @Override
    public void setRegisteredConfigTimestamp(long timestamp)
    {
        prefs().putLong("registered_config_timestamp", timestamp)
                .apply();
    }

    @Override
    public long getRegisteredConfigTimestamp()
    {
        // Returns 0 when the timestamp was never set.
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
                    .apply();

            return null;
        }
    }

    @Override
    public void setPushProvider(@NonNull PushProvider provider)
    {
        try
        {
            String pushProviderInString = PushProviderCodec.encode(provider);
            prefs().putString("push_provider", pushProviderInString)
                    .apply();
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("push_provider")
                    .apply();
        }
    }

    @Override
    public void clearPushProvider()
    {
        prefs().remove("push_provider").apply();
    }

    @Override
    public boolean isPushEnabled()
    {
        // Push stays enabled until it is explicitly turned off.
        return prefs().getBoolean("push_notifications_enabled", true);
    }

    @Override
    public void setPushEnabled(boolean enabled)
    {
        prefs().putBoolean("push_notifications_enabled", enabled).apply();
    }

    @Override
    public void setUser(@NonNull EngageUser user)
    {
        try
        {
            String userInString = EngageUserCodec.encode(user);
            prefs().putString("user", userInString)
                    .apply();
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("user")
                    .apply();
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
                    .apply();

            return null;
        }
    }

    @Override
    public void clearUser()
    {
        prefs().remove("user").apply();
    }

    @Override
    public void setUserAddress(@NonNull UserAddress userAddress)
    {
        try
        {
            String data = new UserAddressCodec(userAddress).encode();
            prefs().putString("user_address", data)
                    .apply();
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("user_address")
                    .apply();
        }
        catch (GeneralSecurityException e)
        {
            prefs().remove("user_address")
                    .apply();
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
            return new UserAddressCodec(data).decode();
        }
        catch (GeneralSecurityException e)
        {
            prefs().remove("user_address")
                    .apply();

            return null;
        }
        catch (InvalidMappingException e)
        {
            prefs().remove("user_address")
                    .apply();

            return null;
        }
        catch (JSONException e)
        {
            prefs().remove("user_address")
                    .apply();

            return null;
        }
    }

    @Override
    public void clearUserAddress()
    {
        prefs().remove("user_address").apply();
    }

    /**
     * Synchronized so two increments on this instance cannot both read the same value. With 4
     * stored, the call stores and returns 5, and the first call ever returns 1.
     */
    @Override
    public synchronized int incrementConfigVersion()
    {
        final int currentVersion = getConfigVersion();
        final int newVersion = currentVersion + 1;
        prefs().putInt("registered_config_version", newVersion).apply();
        return newVersion;
    }

    private int getConfigVersion()
    {
        return prefs().getInt("registered_config_version", 0);
    }

    @Override
    public void clearAll()
    {
        // Removes only these keys. The registered config, push provider, user, address and config
        // version are kept.
        prefs()
                .remove("last_registered_device")
                .remove("last_failed_request")
                .remove("register_device_state")
                .remove("opt_in_state")
                .remove("user_opt_in_setting")
                .apply();
    }

    @Override
    public void migrateEncryption()
    {
        // The address is migrated first because migrateRegisteredConfig reads it through
        // getUserAddress, which decodes the encrypted form.
        migrateUserAddress();
        migrateRegisteredConfig();
    }

    private void migrateUserAddress()
    {
        String encryptedData = prefs().getString("user_address");
        if (encryptedData != null)
        {
            try
            {
                // A value that parses as JSON is treated as plain text and encrypted. One that
                // does not parse is left as it is.
                JSONObject addressJson = new JSONObject(encryptedData);
                try
                {
                    String encryptedAddressData = StringEncryptor.encrypt(addressJson.toString());
                    prefs().putString("user_address", encryptedAddressData)
                            .apply();
                }
                catch (GeneralSecurityException e)
                {
                    // If encryption fails, the plain-text address is dropped instead of being
                    // kept.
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
                    // The stored address is embedded under "address" before the registered config
                    // is encrypted.
                    UserAddress address = getUserAddress();
                    if (address != null)
                    {
                        UserAddressCodec userAddressCodec = new UserAddressCodec(address);
                        registeredConfigJson.putOpt("address", userAddressCodec.parseToJSON());
                    }
                    String encryptedRegisteredConfigData = StringEncryptor.encrypt(registeredConfigJson.toString());
                    prefs().putString("registered_config", encryptedRegisteredConfigData)
                            .apply();

                }
                catch (GeneralSecurityException | InvalidMappingException e)
                {
                    // On failure the plain-text registered config is removed.
                    clearRegisteredConfig();
                }
            }
            catch (JSONException e)
            {
                // Ignore.
            }
        }
    }

    private PreferencesProvider.Preferences prefs()
    {
        // Renaming this file loses all stored registration data.
        return PreferencesProvider.from(ContextHolder.getContext())
                .getPreferences("com.nornera.android.engagement.core.data.local.DeviceRegistry");
    }
}
