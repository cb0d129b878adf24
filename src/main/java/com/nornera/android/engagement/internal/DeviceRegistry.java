package com.nornera.android.engagement.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.usersession.UserAddress;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;

/**
 * Contract to store the registration data of a device.
 *
 */
public interface DeviceRegistry
{
    /**
     * @return {@link RegisteredConfig} object with the last registered configuration.
     */
    RegisteredConfig getRegisteredConfig();

    /**
     * Sets the registered config information for this device.
     */
    void setRegisteredConfig(RegisteredConfig registeredConfig);

    /**
     * Sets the registered config timestamp information
     */
    void setRegisteredConfigTimestamp(long timestamp);
    /**
     * @return the registered config timestamp information
     */
    long getRegisteredConfigTimestamp();

    /**
     * @return the provider that this device is using to receive push notifications.
     */
    @Nullable
    PushProvider getPushProvider();

    /**
     * Sets the provider that this device is using to receive push notifications.
     */
    void setPushProvider(@NonNull PushProvider provider);

    /**
     * Clear the current push provider.
     */
    void clearPushProvider();

    /**
     * @return whether push notifications are enabled for this device.
     */
    boolean isPushEnabled();

    /**
     * Enables/Disables push notifications for this device.
     */
    void setPushEnabled(boolean enabled);

    /**
     * Sets the Engage User object associated with this device.
     */
    void setUser(@NonNull EngageUser user);

    /**
     * @return the Engagement User associated with this device.
     */
    @Nullable
    EngageUser getUser();

    /**
     * Removes the current User association from this device.
     */
    void clearUser();

    /**
     * Sets the latest known address of this user in store.
     */
    void setUserAddress(@NonNull UserAddress userAddress);

    /**
     * @return the User address currently in store,
     * or {@code null} if no address has been saved previously.
     */
    @Nullable
    UserAddress getUserAddress();

    /**
     * Clears the user address in store.
     */
    void clearUserAddress();

    /**
     * Atomically increments the device registry config version
     * @return the new number
     */
    int incrementConfigVersion();


    /**
     * Clears the stored registration state.
     */
    void clearAll();

    /**
     * Encrypts stored data that is still in plain text.
     */
    void migrateEncryption();
}
