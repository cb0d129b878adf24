package com.nornera.android.common.usersession;

/**
 * The user as the app identified them: an id and an address, each possibly absent.
 */
public class UserProfile
{
    private final String userId;

    private final UserAddress userAddress;

    private UserProfile(Builder builder)
    {
        this.userId = builder.userId;
        this.userAddress = builder.userAddress;
    }

    public String getUserId()
    {
        return userId;
    }

    public UserAddress getUserAddress()
    {
        return userAddress;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserProfile that = (UserProfile) o;
        return (userId != null ? userId.equals(that.userId) : that.userId == null)
                && (userAddress != null ? userAddress.equals(that.userAddress) : that.userAddress == null);
    }

    @Override
    public int hashCode()
    {
        return 31 * (userId != null ? userId.hashCode() : 0) + (userAddress != null ? userAddress.hashCode() : 0);
    }

    public static class Builder
    {
        private String userId;

        private UserAddress userAddress;

        public Builder setUserId(String userId)
        {
            this.userId = userId;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress)
        {
            this.userAddress = userAddress;
            return this;
        }

        public UserProfile build()
        {
            return new UserProfile(this);
        }
    }
}
