/*
 * Captures a Profile's device and app fields into a flat value object. The object can become a map
 * of Serializable values for analytics events or JSON through ProfileJsonMapper. The static toMap
 * and toJson each take a fresh snapshot of the given Profile, and the public no-arg constructor
 * gives an all-null snapshot for parseFromJSON to fill.
 */
package com.nornera.android.engagement.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProfileSnapshot implements JsonSerializable
{
    /**
     * Package-private so ProfileJsonMapper can read and write them directly; all are reference
     * types, so each can be null.
     */
    String timeZone;
    Long timestamp;
    String appPackageName;
    Integer sdkCodeVersion;
    String os;
    String osVersion;
    String model;
    String manufacturer;
    Float densityRatio;
    String device;
    String madId;
    String vendorId;
    String appId;
    List<String> simOperatorList;
    List<String> simCountryIsoList;
    List<String> netCountryIsoList;
    List<String> netOperatorList;
    String connectionType;
    String mobileConnectionType;
    String privacyConsent;

    public ProfileSnapshot()
    {
    }

    /**
     * Copies each getter's value; list fields keep the references the getters return and are
     * copied only in buildMap.
     */
    private ProfileSnapshot(@NonNull Profile profile)
    {
        timeZone = profile.getTimeZone();
        timestamp = profile.getTimestamp();
        appPackageName = profile.getAppPackageName();
        sdkCodeVersion = profile.getSdkCodeVersion();
        os = profile.getOs();
        // Whatever getOsVersion returns is stored as its String.valueOf text, e.g. 28 becomes
        // "28".
        osVersion = String.valueOf(profile.getOsVersion());
        model = profile.getModel();
        manufacturer = profile.getManufacturer();
        densityRatio = profile.getDensityRatio();
        device = profile.getDevice();
        madId = profile.getMadId();
        vendorId = profile.getVendorId();
        appId = profile.getAppId();
        simOperatorList = profile.getSimOperatorList();
        simCountryIsoList = profile.getSimCountryIsoList();
        netCountryIsoList = profile.getNetCountryIsoList();
        netOperatorList = profile.getNetOperatorList();
        connectionType = profile.getConnectionType();
        mobileConnectionType = profile.getMobileConnectionType();
        privacyConsent = profile.getPrivacyConsent();
    }

    public static JSONObject toJson(@NonNull Profile profile) throws InvalidMappingException
    {
        return new ProfileSnapshot(profile).parseToJSON();
    }

    public static Map<String, Serializable> toMap(@NonNull Profile profile)
    {
        return new ProfileSnapshot(profile).buildMap();
    }

    /**
     * Every scalar key, tz, ts and privacy_consent included, is put even when its value is null,
     * which HashMap allows. The list keys and con and mob_con_type appear only when
     * Validator.isNullOrEmpty returns false for them. Callers such as EngagementAnalytics remove
     * unwanted keys afterwards.
     */
    private Map<String, Serializable> buildMap()
    {
        final Map<String, Serializable> snapshot = new HashMap<>();
        snapshot.put("tz", timeZone);
        snapshot.put("ts", timestamp);
        snapshot.put("app_package_name", appPackageName);
        snapshot.put("sdk_code_version", sdkCodeVersion);
        snapshot.put("os", os);
        snapshot.put("os_version", osVersion);
        snapshot.put("model", model);
        snapshot.put("manufacturer", manufacturer);
        snapshot.put("device", device);
        snapshot.put("density_ratio", densityRatio);
        snapshot.put("mad_id", madId);
        snapshot.put("ilm_id", vendorId);
        snapshot.put("app_id", appId);
        snapshot.put("privacy_consent", privacyConsent);
        if (!Validator.isNullOrEmpty(simCountryIsoList))
        {
            // Copied into an ArrayList so the value is Serializable and later changes to the
            // profile's list do not reach the map.
            snapshot.put("sim_country_iso_list", new ArrayList<>(simCountryIsoList));
        }
        if (!Validator.isNullOrEmpty(netCountryIsoList))
        {
            snapshot.put("net_country_iso_list", new ArrayList<>(netCountryIsoList));
        }
        if (!Validator.isNullOrEmpty(simOperatorList))
        {
            snapshot.put("sim_operator_list", new ArrayList<>(simOperatorList));
        }
        if (!Validator.isNullOrEmpty(netOperatorList))
        {
            snapshot.put("net_operator_list", new ArrayList<>(netOperatorList));
        }
        if (!Validator.isNullOrEmpty(connectionType))
        {
            snapshot.put("con", connectionType);
        }
        if (!Validator.isNullOrEmpty(mobileConnectionType))
        {
            snapshot.put("mob_con_type", mobileConnectionType);
        }
        return snapshot;
    }

    /**
     * Populates this object by parsing JSONObject
     *
     * @param jsonObject JSONObject
     * @throws InvalidMappingException
     */
    @Override
    public void parseFromJSON(JSONObject jsonObject) throws InvalidMappingException
    {
        ProfileJsonMapper.populateFromJson(this, jsonObject);
    }

    /**
     * @return JSONObject filled with the fields of this object
     * @throws InvalidMappingException
     */
    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return ProfileJsonMapper.toJson(this);
    }
}
