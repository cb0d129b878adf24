/*
 * Sets, clears and reads the user id and address, which are read back together as a possibly null
 * UserProfile.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

public interface UserProfileStore
{

    void setUserId(String id);

    void setUserAddress(UserAddress address);

    void    clearUserId();

    void    clearUserAddress();

    @Nullable
    UserProfile getUserProfile();

}
