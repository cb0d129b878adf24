/*
 * Converts ProfileSnapshot to and from org.json by reading and writing its package-private fields
 * directly under fixed keys. toJson writes every scalar and each non-null list as an array without
 * null items. populateFromJson copies back only keys that are present and not JSON null, so it
 * updates a snapshot in place instead of resetting it. Both wrap JSONException in
 * InvalidMappingException, and ProfileSnapshot's parseToJSON and parseFromJSON delegate here.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.exception.InvalidMappingException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to map {@link ProfileSnapshot} to {@link JSONObject}
 */
public final class ProfileJsonMapper
{
    /**
     * Converts the profile information to a json object.
     *
     * @param profile The object to convert to json.
     * @return A JSONObject filled with the fields of this object.
     * @throws InvalidMappingException
     */
    public static JSONObject toJson(ProfileSnapshot profile) throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject();

            // Boxed and String values use put(String, Object), which removes the key for a null
            // value instead of writing JSON null, so absent profile fields produce absent keys.
            json.put("tz", profile.timeZone);
            json.put("ts", profile.timestamp);
            json.put("app_package_name", profile.appPackageName);
            json.put("sdk_code_version", profile.sdkCodeVersion);
            json.put("os", profile.os);
            json.put("os_version", profile.osVersion);
            json.put("model", profile.model);
            json.put("manufacturer", profile.manufacturer);
            json.put("density_ratio", profile.densityRatio);
            json.put("device", profile.device);
            json.put("mad_id", profile.madId);
            // vendorId is written under the ilm_id key, and populateFromJson reads the same key
            // back into vendorId.
            json.put("ilm_id", profile.vendorId);
            json.put("app_id", profile.appId);

            // A null list omits the key, an empty list writes [], and null items are skipped, e.g.
            // ["a", null, "b"] becomes ["a","b"]; the three list blocks below follow the same
            // rule.
            if (profile.simOperatorList != null)
            {
                JSONArray items = new JSONArray();
                for (String item : profile.simOperatorList)
                {
                    if (item != null)
                    {

                        items.put(item);
                    }
                }

                json.put("sim_operator_list", items);
            }

            if (profile.simCountryIsoList != null)
            {
                JSONArray items = new JSONArray();
                for (String item : profile.simCountryIsoList)
                {
                    if (item != null)
                    {

                        items.put(item);
                    }
                }

                json.put("sim_country_iso_list", items);
            }

            if (profile.netCountryIsoList != null)
            {
                JSONArray items = new JSONArray();
                for (String item : profile.netCountryIsoList)
                {
                    if (item != null)
                    {

                        items.put(item);
                    }
                }

                json.put("net_country_iso_list", items);
            }


            if (profile.netOperatorList != null)
            {
                JSONArray items = new JSONArray();
                for (String item : profile.netOperatorList)
                {
                    if (item != null)
                    {

                        items.put(item);
                    }
                }

                json.put("net_operator_list", items);
            }

            // con and mob_con_type are written even as empty strings and only null drops them,
            // unlike ProfileSnapshot's map, which omits empty ones.
            json.put("con", profile.connectionType);
            json.put("mob_con_type", profile.mobileConnectionType);
            json.put("privacy_consent", profile.privacyConsent);

            return json;

        }
        catch (JSONException e)
        {
            // A JSONException from put, for example for a non-finite density_ratio, is rethrown
            // with its message and cause.
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Populates the profile with the data of a JSONObject.
     *
     * @param profile The object to be populated.
     * @param json JSONObject to read the data from.
     * @throws InvalidMappingException
     */
    public static void populateFromJson(ProfileSnapshot profile, JSONObject json) throws InvalidMappingException
    {

        try
        {
            // isNull is true both for a missing key and for JSON null, so either leaves the field
            // as it was.
            if (!json.isNull("tz"))
            {
                profile.timeZone = json.getString("tz");
            }
            if (!json.isNull("ts"))
            {
                // The get methods convert where org.json can and throw JSONException otherwise;
                // that aborts the rest of the copy but keeps the fields already set.
                profile.timestamp = json.getLong("ts");
            }
            if (!json.isNull("app_package_name"))
            {
                profile.appPackageName = json.getString("app_package_name");
            }
            if (!json.isNull("sdk_code_version"))
            {
                profile.sdkCodeVersion = json.getInt("sdk_code_version");
            }
            if (!json.isNull("os"))
            {
                profile.os = json.getString("os");
            }
            if (!json.isNull("os_version"))
            {
                profile.osVersion = json.getString("os_version");
            }
            if (!json.isNull("model"))
            {
                profile.model = json.getString("model");
            }
            if (!json.isNull("manufacturer"))
            {
                profile.manufacturer = json.getString("manufacturer");
            }
            if (!json.isNull("density_ratio"))
            {
                // The double is narrowed to float to fit the Float field, so extra precision is
                // lost.
                profile.densityRatio = (float) json.getDouble("density_ratio");
            }
            if (!json.isNull("device"))
            {
                profile.device = json.getString("device");
            }
            if (!json.isNull("mad_id"))
            {
                profile.madId = json.getString("mad_id");
            }
            if (!json.isNull("ilm_id"))
            {
                profile.vendorId = json.getString("ilm_id");
            }
            if (!json.isNull("app_id"))
            {
                profile.appId = json.getString("app_id");
            }

            // A present list replaces the field with a new ArrayList instead of appending to it;
            // if the value is not an array, optJSONArray returns null and the field ends up an
            // empty list.
            if (!json.isNull("sim_operator_list"))
            {
                profile.simOperatorList = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("sim_operator_list");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        profile.simOperatorList.add(jsonArray.getString(i));
                    }
                }
            }

            if (!json.isNull("sim_country_iso_list"))
            {
                profile.simCountryIsoList = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("sim_country_iso_list");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        profile.simCountryIsoList.add(jsonArray.getString(i));
                    }
                }
            }

            if (!json.isNull("net_country_iso_list"))
            {
                profile.netCountryIsoList = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("net_country_iso_list");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        profile.netCountryIsoList.add(jsonArray.getString(i));
                    }
                }
            }

            if (!json.isNull("net_operator_list"))
            {
                profile.netOperatorList = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("net_operator_list");
                if (jsonArray != null)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        profile.netOperatorList.add(jsonArray.getString(i));
                    }
                }
            }

            if (!json.isNull("con"))
            {
                profile.connectionType = json.getString("con");
            }
            if (!json.isNull("mob_con_type"))
            {
                profile.mobileConnectionType = json.getString("mob_con_type");
            }
            if (!json.isNull("privacy_consent"))
            {
                profile.privacyConsent = json.getString("privacy_consent");
            }

        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }

    }
}
