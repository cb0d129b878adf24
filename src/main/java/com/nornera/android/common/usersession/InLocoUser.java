package com.nornera.android.common.usersession;

/**
 * User representation
 */
public final class InLocoUser {

    private final String userId;

    private final UserAddress userAddress;

    /**
     * Both fields may be null when the builder setters were never called.
     */
    private InLocoUser(Builder builder) {
        this.userId = builder.userId;
        this.userAddress = builder.userAddress;
    }

    /**
     * Gets the userId.
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Gets the UserAddress wrapped by the user.
     * @return the UserAddress.
     * @see UserAddress
     */
    public UserAddress getUserAddress() {
        return userAddress;
    }

    /**
     * Two users are equal when both userId and userAddress match. Null fields count as equal only
     * to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InLocoUser that = (InLocoUser) o;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
            return false;
        }
        return userAddress != null ? userAddress.equals(that.userAddress) : that.userAddress == null;
    }

    /**
     * A null field contributes 0, so a user with no id and no address hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (userAddress != null ? userAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InLocoUser{" +
                "userId='" + userId + '\'' +
                ", userAddress=" + userAddress +
                '}';
    }

    /**
     * Used to instantiate InLocoUser.
     */
    public static class Builder {

        private String userId;

        private UserAddress userAddress;

        /**
         * Every field starts as null until its setter is called.
         */
        public Builder() {}

        /**
         * Sets the userId.
         * @param userId the userId.
         * @return this Builder.
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Sets the UserAddress.
         * @param userAddress the UserAddress wrapped by the user.
         * @return this Builder.
         */
        public Builder setUserAddress(UserAddress userAddress) {
            this.userAddress = userAddress;
            return this;
        }

        /**
         * @return the built user.
         */
        public InLocoUser build() {
            // Stores the address reference as given, without copying it.
            return new InLocoUser(this);
        }

    }

}
