package com.nornera.android.engagement.request;

import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.PushProviders;

/**
 * Class to create a request to register a device using a webhook as push provider.
 */

@SuppressWarnings("unused")
public class WebhookDeviceRegisterRequest
{
    /**
     * Never instantiated; the class only hosts the nested Builder.
     */
    private WebhookDeviceRegisterRequest()
    {

    }

    /**
     * Class to create the request to register a device using a webhook as a push provider.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Builder
    {

        private String gcmSenderId;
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
         * Method to set the user id
         *
         * @param userId custom user id that will be used to forward on the webhook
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
            // The user id is required because no push token is passed on. The token stays null, so
            // the general builder's either-or check can only pass through the user id.
            if ( Validator.isNullOrEmpty( userId ) )
            {
                throw new IllegalArgumentException( "You need to input the User Id" );
            }

            // The provider is fixed to WEBHOOK. The token is left unset and push notifications
            // keep the default of true.
            return new RegisterDeviceRequest.Builder()
                    .setGCMSenderId( gcmSenderId )
                    .setUserId( userId )
                    .setPushProvider( PushProviders.WEBHOOK.toString() )
                    .build();
        }
    }
}
