/*
 * Converts a PersistableAddress to and from a flat JSON object with one key per field, reading and
 * assigning the address's package-private fields directly. PersistableAddress.parseToJSON and
 * parseFromJSON delegate here, so these key names determine the stored layout of every saved,
 * mapped or encrypted address. Both directions wrap JSONException in InvalidMappingException.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddressJsonMapper
{

    /**
     * Each key is used by both methods, so renaming one stops data written under the old name from
     * being read back.
     */
    private static final String LOCALE = "locale";
    private static final String COUNTRY_NAME = "country_name";
    private static final String COUNTRY_CODE = "country_code";
    private static final String ADMIN_AREA = "admin_area";
    private static final String SUB_ADMIN_AREA = "sub_admin_area";
    private static final String LOCALITY = "locality";
    private static final String SUB_LOCALITY = "sub_locality";
    private static final String THOROUGHFARE = "thoroughfare";
    private static final String SUB_THOROUGHFARE = "sub_thoroughfare";
    private static final String POSTAL_CODE = "postal_code";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ADDRESS_LINE = "address_line";
    private static final String ARE_COORDINATES_FROM_GEOCODER = "are_coordinates_from_geocoder";

    /**
     * Writes all fourteen fields. With org.json, putting a null value removes the key, so unset
     * strings and coordinates are absent from the output rather than stored as JSON null;
     * coordinatesFromGeocoder is a primitive and is always written.
     */
    public static JSONObject toJson(PersistableAddress address) throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(LOCALE, address.locale);
            json.put(COUNTRY_NAME, address.countryName);
            json.put(COUNTRY_CODE, address.countryCode);
            json.put(ADMIN_AREA, address.adminArea);
            json.put(SUB_ADMIN_AREA, address.subAdminArea);
            json.put(LOCALITY, address.locality);
            json.put(SUB_LOCALITY, address.subLocality);
            json.put(THOROUGHFARE, address.thoroughfare);
            json.put(SUB_THOROUGHFARE, address.subThoroughfare);
            json.put(POSTAL_CODE, address.postalCode);
            // A non-finite latitude or longitude makes org.json throw JSONException here, which
            // reaches the caller as InvalidMappingException.
            json.put(LATITUDE, address.latitude);
            json.put(LONGITUDE, address.longitude);
            json.put(ADDRESS_LINE, address.addressLine);
            json.put(ARE_COORDINATES_FROM_GEOCODER, address.coordinatesFromGeocoder);
            return json;
        }
        catch (JSONException e)
        {
            // JSONException is rethrown as InvalidMappingException so callers handle a single exception
            // type.
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Merges into an existing address instead of building a new one: a field is assigned only when
     * its key is present and not JSON null, so absent keys keep whatever the object already held.
     * For example, {"locality":"Springfield"} applied to a fresh PersistableAddress sets locality
     * and leaves every other field null or false.
     */
    public static void fromJson(PersistableAddress address, JSONObject json) throws InvalidMappingException
    {
        try
        {
            if (!json.isNull(LOCALE))
            {
                // getString turns non-string values such as numbers into their text form instead
                // of failing.
                address.locale = json.getString(LOCALE);
            }
            if (!json.isNull(COUNTRY_NAME))
            {
                address.countryName = json.getString(COUNTRY_NAME);
            }
            if (!json.isNull(COUNTRY_CODE))
            {
                address.countryCode = json.getString(COUNTRY_CODE);
            }
            if (!json.isNull(ADMIN_AREA))
            {
                address.adminArea = json.getString(ADMIN_AREA);
            }
            if (!json.isNull(SUB_ADMIN_AREA))
            {
                address.subAdminArea = json.getString(SUB_ADMIN_AREA);
            }
            if (!json.isNull(LOCALITY))
            {
                address.locality = json.getString(LOCALITY);
            }
            if (!json.isNull(SUB_LOCALITY))
            {
                address.subLocality = json.getString(SUB_LOCALITY);
            }
            if (!json.isNull(THOROUGHFARE))
            {
                address.thoroughfare = json.getString(THOROUGHFARE);
            }
            if (!json.isNull(SUB_THOROUGHFARE))
            {
                address.subThoroughfare = json.getString(SUB_THOROUGHFARE);
            }
            if (!json.isNull(POSTAL_CODE))
            {
                address.postalCode = json.getString(POSTAL_CODE);
            }
            // getDouble also accepts a numeric string such as "59.9" and throws for values that
            // cannot be read as a number; a throw here ends parsing with the earlier fields
            // already assigned.
            if (!json.isNull(LATITUDE))
            {
                address.latitude = json.getDouble(LATITUDE);
            }
            if (!json.isNull(LONGITUDE))
            {
                address.longitude = json.getDouble(LONGITUDE);
            }
            if (!json.isNull(ADDRESS_LINE))
            {
                address.addressLine = json.getString(ADDRESS_LINE);
            }
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case; any
            // other value throws.
            if (!json.isNull(ARE_COORDINATES_FROM_GEOCODER))
            {
                address.coordinatesFromGeocoder = json.getBoolean(ARE_COORDINATES_FROM_GEOCODER);
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
