/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 */
package com.google.android.gms.location;

public final class Geofence
{
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;
    private final int transitionTypes;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int loiteringDelay;
    private final long expirationDuration;
    private final int notificationResponsiveness;

    private Geofence(Builder builder)
    {
        this.requestId = builder.requestId;
        this.transitionTypes = builder.transitionTypes;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.loiteringDelay = builder.loiteringDelay;
        this.expirationDuration = builder.expirationDuration;
        this.notificationResponsiveness = builder.notificationResponsiveness;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public static final class Builder
    {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private int loiteringDelay;
        private long expirationDuration;
        private int notificationResponsiveness;

        public Builder setRequestId(String requestId)
        {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes)
        {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius)
        {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelay)
        {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration)
        {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public Builder setNotificationResponsiveness(int notificationResponsiveness)
        {
            this.notificationResponsiveness = notificationResponsiveness;
            return this;
        }

        public Geofence build()
        {
            return new Geofence(this);
        }
    }
}
