/*
 * Keeps the user id and address in a PropertyStore under the keys user_id and user_address, the
 * address as a PersistableAddress property map. Every setter and clearer snapshots the profile
 * before and after its write and publishes a UserChangedEvent only when the two differ, so writing
 * an unchanged value publishes nothing.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;

public class UserProfileStoreImpl implements UserProfileStore
{

    private EventManager eventManager;
    private PropertyStore userStorage;

    public UserProfileStoreImpl(EventManager eventManager, PropertyStore userStorage)
    {
        this.eventManager = eventManager;
        this.userStorage = userStorage;
    }

    @Override
    public void setUserId(@NonNull String id)
    {
        UserProfile oldProfile = getUserProfile();

        userStorage.putString("user_id", id);

        publishIfChanged(oldProfile, getUserProfile());
    }

    @Override
    public void setUserAddress(@NonNull UserAddress address)
    {
        UserProfile oldProfile = getUserProfile();

        PersistableAddress pAddress = new PersistableAddress(address);
        // The address is stored as the map from toMap, so its stored keys follow
        // AddressJsonMapper's layout.
        userStorage.putProperties("user_address", pAddress.toMap());

        publishIfChanged(oldProfile, getUserProfile());
    }

    @Override
    public void clearUserId()
    {
        UserProfile oldProfile = getUserProfile();

        userStorage.remove("user_id");

        publishIfChanged(oldProfile, getUserProfile());
    }

    @Override
    public void clearUserAddress()
    {
        UserProfile oldProfile = getUserProfile();

        userStorage.remove("user_address");

        publishIfChanged(oldProfile, getUserProfile());
    }

    @Override
    public UserProfile getUserProfile()
    {
        HashMap<String, Serializable> properties = userStorage.getPropertiesByKeys(new String[]{"user_id", "user_address"});

        return new UserProfile.Builder()
                .setUserId(extractUserId(properties))
                .setUserAddress(extractUserAddress(properties))
                .build();
    }

    private String extractUserId(HashMap<String, Serializable> properties)
    {
        // Anything other than a String, including a missing entry, gives a null id.
        Object o = properties.get("user_id");

        String id = null;
        if (o instanceof String)
        {
            id = (String) o;
        }
        return id;
    }

    private UserAddress extractUserAddress(HashMap<String, Serializable> properties)
    {
        UserAddress address = null;

        // Any failure reading the stored entry, such as a value that is not a HashMap or does not
        // map to an address, gives a null address and removes the entry from the map returned by
        // getPropertiesByKeys.
        try
        {
            HashMap<String, Serializable> addressProperties = (HashMap<String, Serializable>) properties.get("user_address");
            address = new PersistableAddress(addressProperties).toUserAddress();
        }
        catch (Exception e)
        {
            properties.remove("user_address");
        }

        return address;
    }

    private void publishIfChanged(UserProfile oldProfile, UserProfile newProfile)
    {
        // Publishes when the new profile is non-null and not equal to the old one, or when it is
        // null and the old one was not; the comparison relies on UserProfile.equals.
        if (newProfile != null ? !newProfile.equals(oldProfile) : oldProfile != null)
        {
            eventManager.publish(new UserChangedEvent(newProfile));
        }
    }

}
