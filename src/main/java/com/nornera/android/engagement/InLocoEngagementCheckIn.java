/*
 * Holds a check-in's place name, place id and extras. Instances come only from the nested builder,
 * whose build passes itself to the private constructor. Equality, hashing and the text form all
 * cover the same three fields, and any of them may be null.
 */
package com.nornera.android.engagement;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Map;

/**
 * This class represents a Check-In in InLoco.<br/>
 *
 * @see Builder
 */
@ApiAccess
public class InLocoEngagementCheckIn
{

    private String placeName;
    private String placeId;

    private Map<String, String> extras;

    /**
     * Copies references, not contents. The extras map is shared with the builder and its caller,
     * so later changes to that map show through getExtras, equals and hashCode.
     */
    private InLocoEngagementCheckIn(Builder builder)
    {
        this.placeName = builder.placeName;
        this.placeId = builder.placeId;
        this.extras = builder.extras;
    }

    public String getPlaceName()
    {
        return placeName;
    }

    public String getPlaceId()
    {
        return placeId;
    }

    public Map<String, String> getExtras()
    {
        return extras;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        InLocoEngagementCheckIn that = (InLocoEngagementCheckIn) o;

        if (placeName != null ? !placeName.equals(that.placeName) : that.placeName != null) return false;
        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
        return extras != null ? extras.equals(that.extras) : that.extras == null;

    }

    @Override
    public int hashCode()
    {
        // A null field adds 0. With all three fields null the result is 31*(31*0+0)+0 = 0, which
        // agrees with equals treating two nulls as equal.
        int result = placeName != null ? placeName.hashCode() : 0;
        result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("InLocoEngagementCheckIn{");
        sb.append("placeName='").append(placeName).append('\'');
        sb.append(", placeId='").append(placeId).append('\'');
        sb.append(", extras=").append(extras);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Builds a check-in event with the provided information.
     */
    @ApiAccess
    public static class Builder
    {
        private String placeName;
        private String placeId;

        private Map<String, String> extras;

        public Builder placeName(String placeName)
        {
            this.placeName = placeName;
            return this;
        }

        public Builder placeId(String placeId)
        {
            this.placeId = placeId;
            return this;
        }

        public Builder extras(Map<String, String> extras)
        {
            this.extras = extras;
            return this;
        }

        /**
         * Nothing is validated, so build succeeds even when no setter was called and every field
         * stays null.
         */
        public InLocoEngagementCheckIn build()
        {
            return new InLocoEngagementCheckIn(this);
        }
    }

}
