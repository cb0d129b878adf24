package com.nornera.android.engagement.request;

import com.nornera.android.core.util.Validator;

/**
 * Class used to request device registration. This is the first call that should be made before calling other api's.
 * To check whether this call was made, see {@link Engagement.Device#isRegistered(Context)}
 *
 * @see RegisterDeviceRequest.Builder
 */
public final class RegisterDeviceRequest
{

    private final String userId;

    private final String gcmSenderId;

    private final String pushProvider;

    private final String pushProviderToken;

    private final boolean pushNotificationsEnabled;

    /**
     * Copies every builder field once, so the request stays fixed even if the builder is reused or
     * changed afterwards.
     */
    private RegisterDeviceRequest( Builder builder )
    {
        gcmSenderId = builder.gcmSenderId;
        pushProvider = builder.pushProvider;
        pushProviderToken = builder.pushProviderToken;
        userId = builder.userId;
        pushNotificationsEnabled = builder.pushNotificationsEnabled;
    }

    /**
     * Get the GCM sender id
     *
     * @return GCM sender id
     */
    public String getGcmSenderId()
    {
        return gcmSenderId;
    }

    /**
     * Get the push provider name
     * @see PushProviders
     *
     * @return Push provider name
     */
    public String getPushProvider()
    {
        return pushProvider;
    }

    /**
     * Get the push provider token
     *
     * @return Push provider token
     */
    public String getPushProviderToken()
    {
        return pushProviderToken;
    }

    /**
     * Get the user id
     *
     * @return User id
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * Get the push notifications enabled parameter.
     *
     * @return True if the push notifications are enabled, false otherwise.
     */
    public boolean isPushNotificationsEnabled()
    {
        return pushNotificationsEnabled;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) { return true; }
        if ( o == null || getClass() != o.getClass() ) { return false; }

        RegisterDeviceRequest request = (RegisterDeviceRequest) o;

        // Equality covers all five fields, with two nulls counting as equal. It must stay in step
        // with hashCode, which uses the same fields.
        if ( pushNotificationsEnabled != request.pushNotificationsEnabled ) return false;
        if ( gcmSenderId != null ? !gcmSenderId.equals( request.gcmSenderId ) : request.gcmSenderId != null )
            return false;
        if ( pushProvider != null ? !pushProvider.equals( request.pushProvider ) : request.pushProvider != null )
            return false;
        if ( pushProviderToken != null ? !pushProviderToken.equals( request.pushProviderToken ) : request.pushProviderToken != null )
            return false;
        return userId != null ? userId.equals( request.userId ) : request.userId == null;

    }

    @Override
    public int hashCode()
    {
        // A null field contributes 0 and the flag contributes 1 or 0. Example: all strings null
        // with notifications enabled gives 0, 0, 0, 0, then 31*0+1 = 1.
        int result = gcmSenderId != null ? gcmSenderId.hashCode() : 0;
        result = 31 * result + ( pushProvider != null ? pushProvider.hashCode() : 0 );
        result = 31 * result + ( pushProviderToken != null ? pushProviderToken.hashCode() : 0 );
        result = 31 * result + ( userId != null ? userId.hashCode() : 0 );
        result = 31 * result + ( pushNotificationsEnabled ? 1 : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        // Lists every field, including the push provider token and user id, in the order the
        // fields are declared.
        return "RegisterDeviceRequest{" +
                "userId='" + userId + '\'' +
                ", gcmSenderId='" + gcmSenderId + '\'' +
                ", pushProvider='" + pushProvider + '\'' +
                ", pushProviderToken='" + pushProviderToken + '\'' +
                ", pushNotificationsEnabled=" + pushNotificationsEnabled +
                '}';
    }

    /**
     * Builder to create the RegisterDeviceRequest to be used on the method {@link Engagement.Device#registerDevice}
     */
    public static class Builder
    {
        /**
         * Package-private, so the provider-specific builders in this package reach these only
         * through the setters. userId is public and can be assigned directly.
         */
        String gcmSenderId;

        String pushProvider;

        String pushProviderToken;

        /**
         * User identifier
         */
        public String userId;

        /**
         * Defaults to true. None of the provider-specific builders call the setter, so requests
         * built through them always have notifications enabled.
         */
        boolean pushNotificationsEnabled = true;

        /**
         * Create the RegisterDeviceRequest to be used on the method Engagement.Device.registerDevice
         *
         * @return RegisterDeviceRequest instance to be used on the {@link Engagement.Device#registerDevice}
         * method
         */
        public RegisterDeviceRequest build()
        {
            // Either a token or a user id is enough; an empty string counts as missing. This runs
            // before the provider check, so when both are missing this message is the one thrown.
            if ( Validator.isNullOrEmpty( pushProviderToken ) && Validator.isNullOrEmpty( userId ) )
            {
                throw new IllegalArgumentException( "You need to input either Push Provider Token or User Id" );
            }
            // Checked second, so the provider name is only reached once the token or user-id rule
            // has passed.
            Validator.notNullNorEmpty( pushProvider, "Push Provider" );

            // The GCM sender id is never validated and may be null in the built request.
            return new RegisterDeviceRequest( this );
        }

        /**
         * Sets the GCM sender id to be used on the request to register the device
         *
         * @param gcmSenderId GCM sender id
         * @return the builder instance
         */
        public Builder setGCMSenderId( String gcmSenderId )
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Sets the push provider as a String option Push Providers
         *
         * @param pushProvider push provider name
         * @return the builder instance
         * @see RegisterDeviceRequest#getPushProvider()
         */
        public Builder setPushProvider( String pushProvider )
        {
            this.pushProvider = pushProvider;
            return this;
        }

        /**
         * Sets the push provider token to be used on the request to register the device
         *
         * @param pushProviderToken push provider token
         * @return the builder instance
         * @see RegisterDeviceRequest#getPushProviderToken()
         */
        public Builder setPushProviderToken( String pushProviderToken )
        {
            this.pushProviderToken = pushProviderToken;
            return this;
        }

        /**
         * Sets the push notifications enabled boolean to be used on the request to register the device
         *
         * @param pushNotificationsEnabled push notifications enabled boolean
         * @return the builder instance
         * @see RegisterDeviceRequest#isPushNotificationsEnabled()
         */
        public Builder setPushNotificationsEnabled( boolean pushNotificationsEnabled )
        {
            this.pushNotificationsEnabled = pushNotificationsEnabled;
            return this;
        }

        /**
         * Set the user identifier to be used on the request to register the device
         *
         * @param userId user identifier
         * @return the builder instance
         */
        public Builder setUserId( String userId )
        {
            this.userId = userId;
            return this;
        }
    }
}
