package com.nornera.android.engagement.request;

/**
 * If the user has opted-out of receiving notifications, this user can opt-in to receive them again.
 */
@SuppressWarnings("WeakerAccess")
public final class OptInDeviceRequest
{

    private final String userId;

    private OptInDeviceRequest( Builder builder )
    {
        // Copied once at build time, so later changes to the builder do not affect this request.
        userId = builder.userId;
    }

    /**
     * Get the user id to opt-in
     *
     * @return User id for opt-in
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * Builder to create the OptInDeviceRequest to be used on the method {@link Engagement.Device#optIn(Context, OptInDeviceRequest)}
     */
    public static class Builder
    {

        /**
         * User identifier
         */
        public String userId;

        /**
         * Create the OptInDeviceRequest to be used on the method Engagement.Device.optIn
         *
         * @return OptInDeviceRequest instance to be used on the {@link com.nornera.android.engagement.Engagement.Device#optIn(Context, OptInDeviceRequest)} method
         */
        public OptInDeviceRequest build()
        {
            // No validation: a null or empty user id is accepted, and userId can be set directly
            // since the field is public.
            return new OptInDeviceRequest( this );
        }

        /**
         * Set the user identifier to be used on the request to opt-in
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
