package com.nornera.android.engagement.request;

import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.PushProviders;

/**
 * Class to create a request to register a device using Firebase as push provider.
 */
@SuppressWarnings("unused")
public class FirebaseDeviceRegisterRequest
{
    /**
     * Never instantiated; the class only hosts the nested Builder.
     */
    private FirebaseDeviceRegisterRequest()
    {

    }

    /**
     * Class to create the request to register a device using Firebase as a push provider.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Builder
    {

        private String gcmSenderId;
        private String firebaseToken;
        private String userId;

        /**
         * Method to set the GCM sender id
         *
         * @param gcmSenderId Sender id retrieved from the Google Developer Console
         * @return the instance of the builder
         */
        public Builder setGCMSenderId( String gcmSenderId )
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Method to set the Firebase token
         * See {@link FirebaseInstanceId#getToken() } for obtaining the token
         *
         * @param firebaseToken unique registration token for the device
         * @return the instance of the builder
         */
        public Builder setFirebaseToken( String firebaseToken )
        {
            this.firebaseToken = firebaseToken;
            return this;
        }

        /**
         * Method to set the user id
         *
         * @param userId custom user id that identifies the device
         * @return the instance of the builder
         */
        public Builder setUserId( String userId )
        {
            this.userId = userId;
            return this;
        }

        /**
         * Method to create the request to register the device
         *
         * @return The RegisterDeviceRequest instance to be used on the register device method
         */
        public RegisterDeviceRequest build()
        {
            // At least one of the Firebase token and user id must be non-empty; an empty string
            // counts as missing. The GCM sender id may stay null.
            if ( Validator.isNullOrEmpty( firebaseToken ) && Validator.isNullOrEmpty( userId ) )
            {
                throw new IllegalArgumentException( "You need to input either Firebase Resource Name or User Id" );
            }

            // Hands off to the general builder with the provider fixed to FIREBASE. Push
            // notifications keep that builder's default of true.
            return new RegisterDeviceRequest.Builder()
                    .setGCMSenderId( gcmSenderId )
                    .setPushProvider( PushProviders.FIREBASE.toString() )
                    .setPushProviderToken( firebaseToken )
                    .setUserId( userId )
                    .build();
        }
    }
}
