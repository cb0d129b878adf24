package com.nornera.android.engagement.internal;

import com.nornera.android.common.usersession.UserAddress;
import com.nornera.android.core.profile.Device;
import com.nornera.android.private_.ContextHolder;

/**
 * What a device registration tells the server: the app, the device's ids and push settings, the
 * app's user and (with consent) the user's address. Two equal configs need not be sent twice.
 */
public class RegisteredConfig
{
    final String authenticationId;
    final String advertisingId;
    final String appVersion;
    final String deviceModel;
    final boolean adTrackingLimited;
    final String pushProviderName;
    final String pushToken;
    final String userId;
    final boolean pushEnabled;
    final UserAddress userAddress;
    final String consentState;

    private RegisteredConfig(Builder builder)
    {
        authenticationId = builder.authenticationId;
        advertisingId = builder.advertisingId;
        appVersion = builder.appVersion;
        deviceModel = builder.deviceModel;
        adTrackingLimited = builder.adTrackingLimited;
        pushProviderName = builder.pushProviderName;
        pushToken = builder.pushToken;
        userId = builder.userId;
        pushEnabled = builder.pushEnabled;
        userAddress = builder.userAddress;
        consentState = builder.consentState;
    }

    public String getAppId()
    {
        return authenticationId;
    }

    public String getAdvertisingId()
    {
        return advertisingId;
    }

    /**
     * The SDK's installation id on this device.
     */
    public String getIlmId()
    {
        return Device.getInstallationId(ContextHolder.getContext());
    }

    public String getUserId()
    {
        return userId;
    }

    public UserAddress getAddress()
    {
        return userAddress;
    }

    public UserAddress getUserAddress()
    {
        return userAddress;
    }

    public String getProvider()
    {
        return pushProviderName;
    }

    /**
     * The push provider the registration is for (reported with device_registered_event).
     */
    public String getRegistrationId()
    {
        return pushProviderName;
    }

    public String getProviderToken()
    {
        return pushToken;
    }

    public Boolean getPushNotificationsEnabled()
    {
        return pushEnabled;
    }

    /**
     * The engagement's privacy consent: a ConsentState name in lower case (given, denied, undefined).
     */
    public String getConsentState()
    {
        return consentState;
    }

    public Boolean getAdTrackingEnabled()
    {
        return !adTrackingLimited;
    }

    public Builder toBuilder()
    {
        return new Builder()
                .setAuthenticationId(authenticationId)
                .setAdvertisingId(advertisingId)
                .setAppVersion(appVersion)
                .setDeviceModel(deviceModel)
                .setAdTrackingLimited(adTrackingLimited)
                .setPushProviderName(pushProviderName)
                .setPushToken(pushToken)
                .setUserId(userId)
                .setPushEnabled(pushEnabled)
                .setUserAddress(userAddress)
                .setConsentState(consentState);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof RegisteredConfig)) return false;
        RegisteredConfig that = (RegisteredConfig) o;
        return adTrackingLimited == that.adTrackingLimited
                && pushEnabled == that.pushEnabled
                && equal(authenticationId, that.authenticationId)
                && equal(advertisingId, that.advertisingId)
                && equal(appVersion, that.appVersion)
                && equal(deviceModel, that.deviceModel)
                && equal(pushProviderName, that.pushProviderName)
                && equal(pushToken, that.pushToken)
                && equal(userId, that.userId)
                && equal(userAddress, that.userAddress)
                && equal(consentState, that.consentState);
    }

    @Override
    public int hashCode()
    {
        int result = authenticationId != null ? authenticationId.hashCode() : 0;
        result = 31 * result + (advertisingId != null ? advertisingId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (pushToken != null ? pushToken.hashCode() : 0);
        return result;
    }

    private static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static class Builder
    {
        private String authenticationId;
        private String advertisingId;
        private String appVersion;
        private String deviceModel;
        private boolean adTrackingLimited;
        private String pushProviderName;
        private String pushToken;
        private String userId;
        private boolean pushEnabled;
        private UserAddress userAddress;
        private String consentState;

        public Builder setAuthenticationId(String authenticationId)
        {
            this.authenticationId = authenticationId;
            return this;
        }

        public Builder setAdvertisingId(String advertisingId)
        {
            this.advertisingId = advertisingId;
            return this;
        }

        public Builder setAppVersion(String appVersion)
        {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setDeviceModel(String deviceModel)
        {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setAdTrackingLimited(boolean adTrackingLimited)
        {
            this.adTrackingLimited = adTrackingLimited;
            return this;
        }

        public Builder setPushProviderName(String pushProviderName)
        {
            this.pushProviderName = pushProviderName;
            return this;
        }

        public Builder setPushToken(String pushToken)
        {
            this.pushToken = pushToken;
            return this;
        }

        public Builder setUserId(String userId)
        {
            this.userId = userId;
            return this;
        }

        public Builder setPushEnabled(boolean pushEnabled)
        {
            this.pushEnabled = pushEnabled;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress)
        {
            this.userAddress = userAddress;
            return this;
        }

        public Builder setConsentState(String consentState)
        {
            this.consentState = consentState;
            return this;
        }

        public RegisteredConfig build()
        {
            return new RegisteredConfig(this);
        }
    }
}
