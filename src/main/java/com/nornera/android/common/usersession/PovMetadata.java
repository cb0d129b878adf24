/*
 * Immutable payload of a POV event: account, sign-up, login and transaction ids, a resolved user
 * address and a set of transaction addresses, built through the nested Builder. PovEventTracker
 * fills a different subset per event type: the sign-up id and address for sign-up, the account and
 * login ids for login, and the account id, transaction id and addresses for transactions, leaving
 * the other fields null. Equality and hashing cover all six fields, which lets PovEvent compare
 * events by content, and PovMetadataModel converts it for storage.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.common.TransactionAddress;

import java.util.Set;

public class PovMetadata {
    private final String accountId;
    private final String signUpId;
    private final String loginId;
    private final String transactionId;
    private final UserAddress userAddress;
    private final Set<TransactionAddress> transactionAddresses;

    private PovMetadata(Builder builder) {
        this.accountId = builder.accountId;
        this.signUpId = builder.signUpId;
        this.loginId = builder.loginId;
        this.transactionId = builder.transactionId;
        this.userAddress = builder.userAddress;
        // The set is kept by reference, not copied, so changes the caller makes to it later show
        // up in this metadata and in its hash code.
        this.transactionAddresses = builder.transactionAddresses;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSignUpId() {
        return signUpId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    /**
     * Returns the stored set itself, the same object passed to the builder, or null when none was
     * set.
     */
    public Set<TransactionAddress> getTransactionAddresses() {
        return transactionAddresses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only objects of exactly this class can be equal; a subclass instance is rejected.
        if (o == null || getClass() != o.getClass()) return false;

        PovMetadata that = (PovMetadata) o;

        if (accountId != null ? !accountId.equals(that.accountId) : that.accountId != null)
            return false;
        if (signUpId != null ? !signUpId.equals(that.signUpId) : that.signUpId != null)
            return false;
        if (loginId != null ? !loginId.equals(that.loginId) : that.loginId != null)
            return false;
        if (transactionId != null ? !transactionId.equals(that.transactionId) : that.transactionId != null)
            return false;
        if (userAddress != null ? !userAddress.equals(that.userAddress) : that.userAddress != null)
            return false;
        // Set equality ignores order, so two sets with the same addresses match; it relies on
        // TransactionAddress equals and hashCode for the elements.
        return transactionAddresses != null ? transactionAddresses.equals(that.transactionAddresses) : that.transactionAddresses == null;

    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, with null counting as 0, so equal metadata hashes
        // alike; a later change to the shared address set changes the result.
        int result = accountId != null ? accountId.hashCode() : 0;
        result = 31 * result + (signUpId != null ? signUpId.hashCode() : 0);
        result = 31 * result + (loginId != null ? loginId.hashCode() : 0);
        result = 31 * result + (transactionId != null ? transactionId.hashCode() : 0);
        result = 31 * result + (userAddress != null ? userAddress.hashCode() : 0);
        result = 31 * result + (transactionAddresses != null ? transactionAddresses.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PovMetadata{" +
                "accountId='" + accountId + '\'' +
                ", signUpId='" + signUpId + '\'' +
                ", loginId='" + loginId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", userAddress=" + userAddress +
                ", transactionAddresses=" + transactionAddresses +
                '}';
    }

    /**
     * Copies references only, so the builder and this metadata share the same UserAddress and
     * address set.
     */
    public Builder toBuilder() {
        return new Builder()
                .setAccountId(this.accountId)
                .setSignUpId(this.signUpId)
                .setLoginId(this.loginId)
                .setTransactionId(this.transactionId)
                .setUserAddress(this.userAddress)
                .setTransactionAddresses(this.transactionAddresses);
    }

    public static class Builder {
        private String accountId;
        private String signUpId;
        private String loginId;
        private String transactionId;
        private UserAddress userAddress;
        private Set<TransactionAddress> transactionAddresses;

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setSignUpId(String signUpId) {
            this.signUpId = signUpId;
            return this;
        }

        public Builder setLoginId(String loginId) {
            this.loginId = loginId;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress) {
            this.userAddress = userAddress;
            return this;
        }

        public Builder setTransactionAddresses(Set<TransactionAddress> transactionAddresses) {
            this.transactionAddresses = transactionAddresses;
            return this;
        }

        /**
         * Nothing is validated; any field left unset is null in the result.
         */
        public PovMetadata build() {
            return new PovMetadata(this);
        }
    }
}
