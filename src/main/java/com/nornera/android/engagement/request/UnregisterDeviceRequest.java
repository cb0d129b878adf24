package com.nornera.android.engagement.request;

/**
 * Class used to request unregistration of the device for push notifications. When this is done, {@link Engagement.Device#isRegistered(Context)}
 * should return false.
 */
@SuppressWarnings("unused")
public final class UnregisterDeviceRequest
{

    private final String userId;

    private UnregisterDeviceRequest( com.nornera.android.engagement.request.UnregisterDeviceRequest.Builder builder )
    {
        // Copied once at build time, so later changes to the builder do not affect this request.
        userId = builder.userId;
    }

    /**
     * Get the user id to unregister
     *
     * @return The user id for unregister
     */
    public String getUserId()
    {
        return userId;
    }

    @Override
    public String toString()
    {
        // Prints only the user id, which is the sole field.
        return "UnregisterDeviceRequest{" +
                "userId='" + userId + '\'' +
                '}';
    }


    /**
     * Builder to create the UnregisterDeviceRequest to be used on the method {@link Engagement.Device#unregisterDevice}
     */
    public static class Builder
    {

        /**
         * User identifier
         */
        public String userId;

        /**
         * Create the UnregisterDeviceRequest to be used on the method Engagement.Device.unregisterDevice
         *
         * @return UnregisterDeviceRequest instance to be used on the {@link Engagement.Device#unregisterDevice}
         * method
         */
        public UnregisterDeviceRequest build()
        {
            // No validation: a null or empty user id is accepted, and userId may be assigned
            // directly because the field is public.
            return new UnregisterDeviceRequest( this );
        }

        /**
         * Set the user identifier to be used on the request to unregister
         *
         * @param userId user identifier
         * @return the builder instance
         */
        public com.nornera.android.engagement.request.UnregisterDeviceRequest.Builder setUserId( String userId )
        {
            // Returns the same builder so calls can be chained.
            this.userId = userId;
            return this;
        }

    }
}
