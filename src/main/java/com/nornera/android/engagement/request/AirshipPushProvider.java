/*
 * Builds a generic PushProvider named after the AIRSHIP provider, with the Airship channel id as
 * its token. The private constructor leaves only the static factory and the nested Builder as ways
 * in.
 */
package com.nornera.android.engagement.request;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.PushProviders;

@ApiAccess
public class AirshipPushProvider
{

    private AirshipPushProvider()
    {
    }

    @ApiAccess
    public static class Builder
    {

        private String channelId;

        public Builder setChannelId( String channelId )
        {

            this.channelId = channelId;
            return this;
        }

        public PushProvider build()
        {
            // The channel id is checked only here, so a null or empty value set earlier throws
            // IllegalArgumentException at build time.
            if (Validator.isNullOrEmpty(channelId))
            {
                throw new IllegalArgumentException("The Channel Id can't be empty.");
            }

            return new PushProvider.Builder()
                    .setName(PushProviders.AIRSHIP.toString())
                    .setToken(channelId)
                    .build();
        }
    }

    public static PushProvider newProvider( String channelId )
    {

        return new AirshipPushProvider.Builder()
                .setChannelId(channelId)
                .build();
    }
}
