package com.nornera.android.engagement.request;

import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.PushProviders;

/**
 * Class to create a request to register a device using Amazon SNS as push provider.
 */
@SuppressWarnings("unused")
public final class AmazonDeviceRegisterRequest
{
    
    /**
     * Never instantiated; the class only hosts the nested Builder.
     */
    private AmazonDeviceRegisterRequest()
    {

    }

    /**
     * Class to create the request to register a device using Amazon as push provider.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Builder
    {

        private String gcmSenderId;
        private String amazonResourceName;
        private String userId;

        /**
         * Method to set the GCM sender id
         *
         * @param gcmSenderId Sender id retrieved from the Google Developer Console
         * @return the instance of the builder
         */
        public Builder setGCMSenderId(String gcmSenderId)
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Method to set the Amazon Resource Name
         * https://console.aws.amazon.com/sns
         *
         * @param amazonResourceName registered Amazon Resource Name Endpoint for the device in the Amazon web console
         * @return the instance of the builder
         */
        public Builder setAmazonResourceNameEndpoint(String amazonResourceName)
        {
            this.amazonResourceName = amazonResourceName;
            return this;
        }

        /**
         * Method to set the user id
         *
         * @param userId custom user id that identifies the device
         * @return the instance of the builder
         */
        public Builder setUserId(String userId)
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
            // At least one of the endpoint name and user id must be non-empty; an empty string
            // counts as missing. The GCM sender id is not checked and may stay null.
            if (Validator.isNullOrEmpty(amazonResourceName) && Validator.isNullOrEmpty(userId))
            {
                throw new IllegalArgumentException("You need to input either Amazon Resource Name or User Id");
            }

            // Hands off to the general builder with the provider fixed to AMAZON_SNS. That build
            // repeats the either-or check and also requires a provider name, which is always set
            // here.
            return new RegisterDeviceRequest.Builder()
                    .setGCMSenderId(gcmSenderId)
                    .setPushProvider(PushProviders.AMAZON_SNS.toString())
                    .setPushProviderToken(amazonResourceName)
                    .setUserId(userId)
                    .build();
        }
    }
}
