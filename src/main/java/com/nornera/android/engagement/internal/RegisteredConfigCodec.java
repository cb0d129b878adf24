package com.nornera.android.engagement.internal;

import com.nornera.android.common.usersession.PersistableAddress;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.util.CryptographyUtils;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored form of the last registered config: its JSON (the address under "address"),
 * encrypted with the SDK's key.
 */
public class RegisteredConfigCodec
{
    private RegisteredConfig config;

    private String encrypted;

    public RegisteredConfigCodec(RegisteredConfig config)
    {
        this.config = config;
    }

    public RegisteredConfigCodec(String encrypted)
    {
        this.encrypted = encrypted;
    }

    public String encode() throws InvalidMappingException, GeneralSecurityException
    {
        try
        {
            JSONObject json = new JSONObject()
                    .putOpt("authentication_id", config.authenticationId)
                    .putOpt("advertising_id", config.advertisingId)
                    .putOpt("app_version", config.appVersion)
                    .putOpt("device_model", config.deviceModel)
                    .put("ad_tracking_limited", config.adTrackingLimited)
                    .putOpt("push_provider_name", config.pushProviderName)
                    .putOpt("push_token", config.pushToken)
                    .putOpt("user_id", config.userId)
                    .put("push_enabled", config.pushEnabled)
                    .putOpt("consent_state", config.consentState);
            if (config.userAddress != null)
            {
                json.put("address", new PersistableAddress(config.userAddress).parseToJSON());
            }
            return CryptographyUtils.encrypt(json.toString());
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to write registered config: " + e.getMessage(), e);
        }
    }

    public RegisteredConfig decode() throws GeneralSecurityException, JSONException, InvalidMappingException
    {
        JSONObject json = new JSONObject(CryptographyUtils.decrypt(encrypted));
        JSONObject address = json.optJSONObject("address");
        return new RegisteredConfig.Builder()
                .setAuthenticationId(json.optString("authentication_id", null))
                .setAdvertisingId(json.optString("advertising_id", null))
                .setAppVersion(json.optString("app_version", null))
                .setDeviceModel(json.optString("device_model", null))
                .setAdTrackingLimited(json.optBoolean("ad_tracking_limited"))
                .setPushProviderName(json.optString("push_provider_name", null))
                .setPushToken(json.optString("push_token", null))
                .setUserId(json.optString("user_id", null))
                .setPushEnabled(json.optBoolean("push_enabled"))
                .setUserAddress(address != null ? new PersistableAddress(address).toUserAddress() : null)
                .setConsentState(json.optString("consent_state", null))
                .build();
    }
}
