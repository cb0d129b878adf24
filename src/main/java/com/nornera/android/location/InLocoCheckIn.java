package com.nornera.android.location;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Map;

/**
 * A check-in of the user at a place: its id and name, and extra values.
 */
@ApiAccess
public final class InLocoCheckIn
{
    private final String placeId;

    private final String placeName;

    private final Map<String, String> extras;

    private InLocoCheckIn(Builder builder)
    {
        placeId = builder.placeId;
        placeName = builder.placeName;
        extras = builder.extras;
    }

    public String getPlaceId()
    {
        return placeId;
    }

    public String getPlaceName()
    {
        return placeName;
    }

    public Map<String, String> getExtras()
    {
        return extras;
    }

    @ApiAccess
    public static class Builder
    {
        private String placeId;

        private String placeName;

        private Map<String, String> extras;

        public Builder placeId(String placeId)
        {
            this.placeId = placeId;
            return this;
        }

        public Builder placeName(String placeName)
        {
            this.placeName = placeName;
            return this;
        }

        public Builder extras(Map<String, String> extras)
        {
            this.extras = extras;
            return this;
        }

        public InLocoCheckIn build()
        {
            return new InLocoCheckIn(this);
        }
    }
}
