package com.nornera.android.engagement.request;

/**
 * By default, notifications are sent to the user device. If this is not desired the user
 * can opt out. To receive notifications again, you can use {@link Engagement.Device#optIn} function.
 */
@SuppressWarnings("WeakerAccess")
public final class OptOutDeviceRequest
{

    private final String userId;

    private OptOutDeviceRequest( Builder builder )
    {
        // Copied once at build time, so later changes to the builder do not affect this request.
        userId = builder.userId;
    }

    /**
     * Get the user id to opt-out
     *
     * @return User id for opt-out
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * Builder to create the OptOutDeviceRequest to be used on the method {@link Engagement.Device#optOut(Context, OptOutDeviceRequest)}
     */
    public static class Builder
    {

        /**
         * User identifier
         */
        public String userId;

        /**
         * Create the OptOutDeviceRequest to be used on the method Engagement.Device.optOut
         *
         * @return OptOutDeviceRequest instance to be used on the {@link com.nornera.android.engagement.Engagement.Device#optOut(Context, OptOutDeviceRequest)} method
         */
        public OptOutDeviceRequest build()
        {
            // No validation here: a null or empty user id is accepted. userId can also be assigned
            // directly, because the field is public.
            return new OptOutDeviceRequest( this );
        }

        /**
         * Set the user identifier to be used on the request to opt-out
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
