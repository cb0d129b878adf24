/*
 * Builds a snapshot of device, app, network, consent and permission details from an SdkMetadata
 * and renders it either as JSON through SdkEventJson or as a flat map with short snake_case keys.
 * The public static methods create a throwaway instance with the private constructor. That
 * constructor copies each metadata getter into a package-private field and flattens the optional
 * UserConsent into three consent fields. buildMap then writes the scalar fields unconditionally.
 * It adds collection and connection entries only under conditions, copying each collection into a
 * new HashSet or ArrayList.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SdkEventData implements JsonSerializable
{
    // Base
    String timeZone;
    /**
     * The fields have no getters and are package-private, so code in this package reads and writes
     * them directly.
     */
    Long timestamp;
    String appPackageName;
    Integer hour;
    Integer sdkCodeVersion;
    String sdkVersion;
    String os;
    String osVersion;
    String model;
    String manufacturer;
    Float densityRatio;
    String device;
    String madId;
    String ilmId;
    String appId;
    Boolean adTrackingEnabled;
    List<String> simOperators;
    List<String> simCountryIsos;
    List<String> netCountryIsos;
    List<String> netOperators;
    String connectionType;	//con
    String mobileConnectionType;	//mob_con_type
    String privacyConsent;
    Set<String> consentTypes; // explicitly given consent types
    Long consentTimestamp;
    String consentTimeZone;
    List<String> permissions;
    Set<String> runtimePermissions;
    Set<String> sdks;

    /**
     * Creates an empty instance for parseFromJSON to fill; the static helpers use the metadata
     * constructor instead.
     */
    public SdkEventData()
    {
    }

    private SdkEventData(@NonNull SdkMetadata metadata)
    {
        this.timeZone = metadata.getTimeZone();
        this.timestamp = metadata.getTimestamp();
        this.appPackageName = metadata.getAppPackageName();
        this.hour = metadata.getHour();
        this.sdkCodeVersion = metadata.getSdkCodeVersion();
        this.sdkVersion = metadata.getSdkVersion();
        this.os = metadata.getOs();
        // Stored as text whatever type the getter returns, so os_version is always a string in the
        // map.
        this.osVersion = String.valueOf(metadata.getOsVersion());
        this.model = metadata.getModel();
        this.manufacturer = metadata.getManufacturer();
        this.densityRatio = metadata.getDensityRatio();
        this.device = metadata.getDevice();
        this.madId = metadata.getMadId();
        this.ilmId = metadata.getIlmId();
        this.appId = metadata.getAppId();
        this.adTrackingEnabled = metadata.isAdTrackingEnabled();
        this.simOperators = metadata.getSimOperators();
        this.simCountryIsos = metadata.getSimCountryIsos();
        this.netCountryIsos = metadata.getNetCountryIsos();
        this.netOperators = metadata.getNetOperators();
        this.connectionType = metadata.getConnectionType();
        this.mobileConnectionType = metadata.getMobileConnectionType();
        this.privacyConsent = metadata.getPrivacyConsent();
        UserConsent userConsent = metadata.getUserConsent();
        // Without a UserConsent, the three consent fields stay null. consentTypes can also be null
        // when a consent exists, because getExplicitlyGivenTypes returns null if every item is
        // undefined or given_by_terms. In both cases consent_types is left out of the map.
        if (userConsent != null)
        {
            this.consentTypes = userConsent.getExplicitlyGivenTypes();
            this.consentTimestamp = userConsent.getLatestTimestamp();
            this.consentTimeZone = userConsent.getLatestTimeZone();
        }
        this.permissions = metadata.getPermissions();
        this.runtimePermissions = metadata.getRuntimePermissions();
        this.sdks = metadata.getSdks();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////////////////////////////////////

    public static JSONObject toJson(@NonNull SdkMetadata source) throws InvalidMappingException
    {
        return new SdkEventData(source).parseToJSON();
    }

    public static Map<String,Serializable> toMap(@NonNull SdkMetadata source)
    {
        return new SdkEventData(source).buildMap();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////////

    private Map<String, Serializable> buildMap()
    {
        Map<String,Serializable> map = new HashMap<>();

        // These scalars are put even when null, which HashMap permits, so these keys are always
        // present.
        map.put("tz",timeZone);
        map.put("ts",timestamp);
        map.put("app_package_name",appPackageName);
        map.put("hour",hour);
        map.put("sdk_code_version",sdkCodeVersion);
        map.put("sdk_version",sdkVersion);
        map.put("os",os);
        map.put("os_version",osVersion);
        map.put("model",model);
        map.put("manufacturer",manufacturer);
        map.put("device", device);
        map.put("density_ratio", densityRatio);
        map.put("mad_id",madId);
        map.put("ilm_id", ilmId);
        map.put("app_id", appId);
        map.put("ad_tracking_enabled", adTrackingEnabled);
        map.put("privacy_consent", privacyConsent);
        MapUtils.putIfNotNull(map, "consent_ts", consentTimestamp);
        MapUtils.putIfNotNull(map, "consent_tz", consentTimeZone);

        // Only null is checked here, not emptiness. An empty set is still added;
        // getExplicitlyGivenTypes returns one when some item is denied and none is given_explicit.
        if(consentTypes != null)
        {
            // A concrete HashSet is needed because the map's value type is Serializable and the
            // Set interface is not. The copy also keeps the map apart from the UserConsent's own
            // set.
            map.put("consent_types", new HashSet<>(consentTypes));
        }

        if(!Validator.isNullOrEmpty(simCountryIsos))
        {
            // ArrayList is used for the same reason: the List interface is not Serializable, while
            // ArrayList is.
            map.put("sim_country_iso_list", new ArrayList<>(simCountryIsos));
        }

        if(!Validator.isNullOrEmpty(netCountryIsos))
        {
            map.put("net_country_iso_list", new ArrayList<>(netCountryIsos));
        }

        if(!Validator.isNullOrEmpty(simOperators))
        {
            map.put("sim_operator_list", new ArrayList<>(simOperators));
        }

        if(!Validator.isNullOrEmpty(netOperators))
        {
            map.put("net_operator_list", new ArrayList<>(netOperators));
        }

        if(!Validator.isNullOrEmpty(connectionType))
        {
            map.put("con", connectionType);
        }

        if(!Validator.isNullOrEmpty(mobileConnectionType))
        {
            map.put("mob_con_type", mobileConnectionType);
        }

        if(!Validator.isNullOrEmpty(permissions))
        {
            map.put("permissions", new ArrayList<>(permissions));
        }

        if(!Validator.isNullOrEmpty(runtimePermissions))
        {
            map.put("runtime_permissions", new HashSet<>(runtimePermissions));
        }

        if(!Validator.isNullOrEmpty(sdks))
        {
            map.put("sdks", new HashSet<>(sdks));
        }

        return map;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        // Fills this instance in place, so it is meant for an object made with the public no-arg
        // constructor.
        SdkEventJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return SdkEventJson.toJson(this);
    }
}
