/*
 * Turns an SdkEventData into a JSONObject and fills one back from a JSONObject, reading and
 * writing its package-private fields directly. toJson writes each scalar field with put and copies
 * each non-null collection into a JSONArray. fromJson checks every key with isNull before reading
 * it, so absent or null keys leave the target as it was. Both methods are stateless statics and
 * share only the key strings, which must match here and in SdkEventData.buildMap for a value to
 * survive a round trip. Any JSONException is rethrown as InvalidMappingException with the original
 * as its cause.
 */
package com.nornera.android.common.usersession;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.exception.InvalidMappingException;

/**
 * JSON form of SdkEventData, using the same keys as SdkEventData.buildMap.
 */
public final class SdkEventJson
{

    /**
     * Reads the fields of source in place and builds a new object on each call, leaving source
     * unchanged. A null source throws NullPointerException on the first field access, which the
     * catch below does not turn into InvalidMappingException.
     */
    public static JSONObject toJson(SdkEventData source) throws InvalidMappingException
    {
        try
        {
            // A JSONException here comes from put, which rejects numbers that are not finite. For
            // example, a densityRatio of NaN aborts the whole call instead of dropping that one
            // key.
            JSONObject result = new JSONObject();
            // JSONObject.put with a null value removes the key, so null fields are absent rather
            // than JSON null. fromJson treats both cases the same way through isNull.
            result.put("tz", source.timeZone);
            // Boxed numbers such as timestamp and hour go in as their Long and Integer values, and
            // a null one leaves its key out, just as the strings do.
            result.put("ts", source.timestamp);
            result.put("app_package_name", source.appPackageName);
            result.put("hour", source.hour);
            result.put("sdk_code_version", source.sdkCodeVersion);
            result.put("sdk_version", source.sdkVersion);
            result.put("os", source.os);
            result.put("os_version", source.osVersion);
            result.put("model", source.model);
            result.put("manufacturer", source.manufacturer);
            // The Float is written as a number and read back through getDouble, then narrowed to
            // float.
            result.put("density_ratio", source.densityRatio);
            result.put("device", source.device);
            result.put("mad_id", source.madId);
            result.put("ilm_id", source.ilmId);
            result.put("app_id", source.appId);
            // adTrackingEnabled is a Boolean, so a null value is written as an absent key rather
            // than as false.
            result.put("ad_tracking_enabled", source.adTrackingEnabled);

            // Arrays are written even when empty, unlike buildMap. Null elements are skipped, so
            // an array can be shorter than its source list.
            if(source.simOperators != null)
            {
                // For example, simOperators of ["a", null, "b"] becomes the array ["a","b"], and
                // reading it back with fromJson yields a list of two elements.
                JSONArray simOperatorArray = new JSONArray();
                for (String simOperator : source.simOperators) {
                    if(simOperator != null)
                    {
                        simOperatorArray.put(simOperator);
                    }
                }

                result.put("sim_operator_list", simOperatorArray);
            }

            // Same shape as the SIM operator block: the key appears only when the list itself is
            // non-null.
            if(source.simCountryIsos != null)
            {
                JSONArray countryIsoArray = new JSONArray();
                for (String simCountryIso : source.simCountryIsos)
                {
                    if(simCountryIso != null)
                    {
                        countryIsoArray.put(simCountryIso);
                    }
                }

                result.put("sim_country_iso_list", countryIsoArray);
            }

            if(source.netCountryIsos != null)
            {
                JSONArray netCountryIso = new JSONArray();
                for (String countryIso : source.netCountryIsos)
                {
                    if(countryIso != null)
                    {
                        netCountryIso.put(countryIso);
                    }
                }
                result.put("net_country_iso_list", netCountryIso);
            }

            if(source.netOperators != null)
            {

                JSONArray netOperatorsArray = new JSONArray();
                for (String network : source.netOperators)
                {
                    if(network != null)
                    {
                        netOperatorsArray.put(network);
                    }
                }


                result.put("net_operator_list", netOperatorsArray);
            }

            // Unlike buildMap, which drops empty strings, an empty connection type is written here
            // as "" and fromJson reads it back as "".
            result.put("con", source.connectionType);
            result.put("mob_con_type", source.mobileConnectionType);
            result.put("privacy_consent", source.privacyConsent);

            // An empty set is written as [] and a null set is left out. This keeps "acted, gave
            // nothing" distinct from "never acted".
            if(source.consentTypes != null)
            {
                JSONArray consentTypeArray = new JSONArray();
                for (String consentType : source.consentTypes)
                {
                    if(consentType != null)
                    {
                        consentTypeArray.put(consentType);
                    }
                }
                result.put("consent_types", consentTypeArray);
            }

            // Both consent fields are null when SdkEventData was built without a UserConsent, so
            // these two keys are then absent.
            result.put("consent_ts", source.consentTimestamp);
            result.put("consent_tz", source.consentTimeZone);

            if(source.permissions != null)
            {
                JSONArray permissionsArray = new JSONArray();
                for (String permission : source.permissions)
                {
                    if(permission != null)
                    {
                        permissionsArray.put(permission);
                    }
                }
                // The permissions array keeps the list order, with nulls filtered the same way as
                // in the other arrays.
                result.put("permissions", permissionsArray);
            }

            // The source is a set, so array order follows set iteration and may differ between
            // runs.
            if(source.runtimePermissions != null)
            {
                JSONArray permissionsArray = new JSONArray();
                for (String permission : source.runtimePermissions)
                {
                    if(permission != null){
                        permissionsArray.put(permission);
                    }
                }
                result.put("runtime_permissions", permissionsArray);
            }

            // Like runtimePermissions, sdks is a set, so the order of this array follows set
            // iteration.
            if(source.sdks != null)
            {
                JSONArray sdksArray = new JSONArray();
                for (String sdk : source.sdks)
                {
                    if(sdk != null)
                    {
                        sdksArray.put(sdk);
                    }
                }
                result.put("sdks", sdksArray);
            }

            return result;
        }
        catch (JSONException e)
        {
            // The JSONException text goes into the message and the exception is passed on as the
            // cause, so callers still see which put failed and why.
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }


    /**
     * Only keys that are present and non-null overwrite target. Other fields keep their current
     * values, so this can fill an already populated object.
     */
    public static void fromJson(SdkEventData target, JSONObject source) throws InvalidMappingException
    {
        // A null target or source throws NullPointerException, which the catch below does not
        // wrap.
        try
        {
            // Because an omitted key skips the assignment, fromJson can never clear a field that
            // is already set back to null.
            if (!source.isNull("tz"))
            {
                target.timeZone = source.getString("tz");
            }
            if (!source.isNull("ts"))
            {
                // getLong and getInt throw JSONException when the value cannot be read as a
                // number, which ends the parse with every earlier field already assigned.
                target.timestamp = source.getLong("ts");
            }
            if (!source.isNull("app_package_name"))
            {
                target.appPackageName = source.getString("app_package_name");
            }
            if (!source.isNull("hour"))
            {
                // No range check is made, so any int, such as 25 or -1, is stored as given.
                target.hour = source.getInt("hour");
            }
            if (!source.isNull("sdk_code_version"))
            {
                target.sdkCodeVersion = source.getInt("sdk_code_version");
            }
            if (!source.isNull("sdk_version"))
            {
                target.sdkVersion = source.getString("sdk_version");
            }
            if (!source.isNull("os"))
            {
                target.os = source.getString("os");
            }
            if (!source.isNull("os_version"))
            {
                // SdkEventData fills os_version through String.valueOf, so it is read back here
                // with getString rather than as a number.
                target.osVersion = source.getString("os_version");
            }
            if (!source.isNull("model"))
            {
                target.model = source.getString("model");
            }
            if (!source.isNull("manufacturer"))
            {
                target.manufacturer = source.getString("manufacturer");
            }
            if (!source.isNull("density_ratio"))
            {
                // Narrowed from double to float, so precision beyond float is lost.
                target.densityRatio = (float) source.getDouble("density_ratio");
            }
            if (!source.isNull("device"))
            {
                target.device = source.getString("device");
            }
            if (!source.isNull("mad_id"))
            {
                target.madId = source.getString("mad_id");
            }
            if (!source.isNull("ilm_id"))
            {
                target.ilmId = source.getString("ilm_id");
            }
            if (!source.isNull("app_id"))
            {
                target.appId = source.getString("app_id");
            }
            if (!source.isNull("ad_tracking_enabled"))
            {
                target.adTrackingEnabled = source.getBoolean("ad_tracking_enabled");
            }

           // The list is created once the key is non-null, even if the value is not an array.
           // optJSONArray then returns null and the field ends up an empty list instead of
           // failing. For example, "sim_operator_list": "x" gives an empty list.
           if (!source.isNull("sim_operator_list"))
            {
                // A fresh list replaces any list already on target instead of being appended to,
                // so two calls with the same JSON give the same field contents.
                target.simOperators = new ArrayList<>();
                JSONArray arr = source.optJSONArray("sim_operator_list");
                if (arr != null)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        // An element that cannot be read as a string throws and aborts the rest of
                        // the parse.
                        target.simOperators.add(arr.getString(i));
                    }
                }
            }

            // Unlike toJson, reading skips no elements: each array entry is added in index order.
            if (!source.isNull("sim_country_iso_list"))
            {
                target.simCountryIsos = new ArrayList<>();
                JSONArray arr = source.optJSONArray("sim_country_iso_list");
                if (arr != null)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        target.simCountryIsos.add(arr.getString(i));
                    }
                }
            }

            if (!source.isNull("net_country_iso_list"))
            {
                target.netCountryIsos = new ArrayList<>();
                JSONArray arr = source.optJSONArray("net_country_iso_list");
                if (arr != null)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        target.netCountryIsos.add(arr.getString(i));
                    }
                }
            }

            if (!source.isNull("net_operator_list"))
            {
                target.netOperators = new ArrayList<>();
                JSONArray arr = source.optJSONArray("net_operator_list");
                if (arr != null)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        target.netOperators.add(arr.getString(i));
                    }
                }
            }

            if (!source.isNull("con"))
            {
                target.connectionType = source.getString("con");
            }

            if (!source.isNull("mob_con_type"))
            {
                target.mobileConnectionType = source.getString("mob_con_type");
            }

            if (!source.isNull("privacy_consent"))
            {
                target.privacyConsent = source.getString("privacy_consent");
            }

            if (!source.isNull("consent_types"))
            {
                // Duplicate entries in the array collapse into one set member.
                target.consentTypes = new HashSet<>();
                JSONArray arr = source.optJSONArray("consent_types");
                if (arr != null)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        // An empty array yields an empty set, which records "acted, gave nothing".
                        // An absent key instead leaves consentTypes as it was on target.
                        target.consentTypes.add(arr.getString(i));
                    }
                }
            }

            if (!source.isNull("consent_ts"))
            {
                target.consentTimestamp = source.getLong("consent_ts");
            }

            if (!source.isNull("consent_tz"))
            {
                target.consentTimeZone = source.getString("consent_tz");
            }

            if (!source.isNull("permissions"))
            {
                target.permissions = new ArrayList<>();
                JSONArray arr = source.optJSONArray("permissions");
                if (arr != null)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        target.permissions.add(arr.getString(i));
                    }
                }
            }

            if (!source.isNull("runtime_permissions"))
            {
                // Sets are rebuilt as HashSet, so the array order written by toJson is not kept
                // after reading.
                target.runtimePermissions = new HashSet<>();
                JSONArray arr = source.optJSONArray("runtime_permissions");
                if (arr != null)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        target.runtimePermissions.add(arr.getString(i));
                    }
                }
            }

            if (!source.isNull("sdks"))
            {
                // As with the other collection keys, an "sdks" value of JSON null leaves the field
                // as it was rather than emptying it.
                target.sdks = new HashSet<>();
                JSONArray arr = source.optJSONArray("sdks");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        target.sdks.add(arr.getString(i));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // Fields assigned before the failing key stay set on target, so a failed parse can
            // leave it partly updated.
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
