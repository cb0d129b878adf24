/*
 * Serializes a RegisteredConfig into the flat JSON sent at registration, with the address nested
 * under user_attributes. putOpt skips null values, so any unset field is left out of the body
 * rather than sent as null.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.common.usersession.PersistableAddress;
import com.nornera.android.common.usersession.UserAddress;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileJson
{

    private static final String tag = LogHelper.getTag(UserProfileJson.class);


    public static JSONObject toJson(RegisteredConfig registeredConfig) throws JSONException
    {
        JSONObject parsedData = new JSONObject();

        parsedData.putOpt("mad_id", registeredConfig.getAdvertisingId());
        parsedData.putOpt("app_id", registeredConfig.getAppId());
        parsedData.putOpt("ilm_id", registeredConfig.getIlmId());
        parsedData.putOpt("user_id", registeredConfig.getUserId());

        UserAddress address = registeredConfig.getAddress();

        // No address means no user_attributes key at all.
        if (address != null)
        {
            try
            {
                JSONObject userAttributes = new JSONObject();
                JSONObject addressJson;

                addressJson = new PersistableAddress(address).parseToJSON();

                userAttributes.putOpt("address", addressJson);

                parsedData.putOpt("user_attributes", userAttributes);

            } catch (InvalidMappingException exception)
            {
                // An address that fails to map is logged without rethrowing and user_attributes is
                // dropped, while the remaining keys are still written below.
                EngageServices.errorLogger().logError(tag, exception, EngageModules.engageConfigurableModels,
                        false);
            }
        }

        // The push provider, token, notification and consent fields are written whether or not the
        // address step succeeded.
        parsedData.putOpt("provider", registeredConfig.getProvider());
        parsedData.putOpt("provider_token", registeredConfig.getProviderToken());
        parsedData.putOpt("push_notifications_enabled", registeredConfig.getPushNotificationsEnabled());
        parsedData.putOpt("consent_state", registeredConfig.getConsentState());
        parsedData.putOpt("ad_tracking_enabled", registeredConfig.getAdTrackingEnabled());

        return parsedData;
    }

}
