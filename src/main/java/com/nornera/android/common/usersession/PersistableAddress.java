/*
 * Mutable, flat form of an address used for storage, convertible to and from UserAddress, the
 * platform Address, a JSON object, a property map and an encrypted string. The map, JSON and
 * encrypted forms all go through AddressJsonMapper, so they share one key layout. The locale is
 * kept as a string via LocaleHelper, and conversions back fall back to the default locale when it
 * is null. coordinatesFromGeocoder marks coordinates that were filled in by geocoding rather than
 * supplied with the address.
 */
package com.nornera.android.common.usersession;

import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.util.JsonUtils;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistableAddress implements JsonSerializable
{

    @VisibleForTesting
    static final int VERSION = 0;

    /**
     * Fields are package-private so AddressJsonMapper can read and assign them directly; any of
     * them may be null except the boolean flag.
     */
    String locale;
    String countryName;
    String countryCode;
    String adminArea;
    String subAdminArea;
    String locality;
    String subLocality;
    String thoroughfare;
    String subThoroughfare;
    String postalCode;
    Double latitude;
    Double longitude;
    String addressLine;
    boolean coordinatesFromGeocoder;

    public PersistableAddress()
    {
        // Empty Constructor
    }

    /**
     * Converts the map to JSON with JsonUtils and parses that, so the map must use
     * AddressJsonMapper's key names, as toMap produces.
     */
    public PersistableAddress(HashMap<String, Serializable> properties) throws InvalidMappingException
    {
        this();
        JSONObject json = JsonUtils.toJson(properties);
        parseFromJSON(json);
    }

    public PersistableAddress(@NonNull JSONObject jsonObject) throws InvalidMappingException
    {
        this();
        parseFromJSON(jsonObject);
    }

    /**
     * Decrypts with CryptographyUtils and parses the result; malformed decrypted text throws
     * JSONException straight from the JSONObject constructor, while bad field values arrive as
     * InvalidMappingException.
     */
    public PersistableAddress(@NonNull String encryptedPayload) throws GeneralSecurityException, InvalidMappingException, JSONException
    {
        this();
        parseEncrypted(encryptedPayload);
    }

    /**
     * Copies every field of the UserAddress, coordinates and geocoder flag included.
     */
    public PersistableAddress(@NonNull UserAddress address)
    {
        this.locale = LocaleHelper.localeToString(address.getLocale());
        this.countryName = address.getCountryName();
        this.countryCode = address.getCountryCode();
        this.adminArea = address.getAdminArea();
        this.subAdminArea = address.getSubAdminArea();
        this.locality = address.getLocality();
        this.subLocality = address.getSubLocality();
        this.thoroughfare = address.getThoroughfare();
        this.subThoroughfare = address.getSubThoroughfare();
        this.postalCode = address.getPostalCode();
        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
        this.addressLine = address.getAddressLine();
        this.coordinatesFromGeocoder = address.isAreCoordinatesFromGeocoder();
    }

    /**
     * A platform address may lack a locale, so the default is used then; coordinates are copied
     * only when both are present, only the first address line is kept, and the geocoder flag is
     * always false here.
     */
    public PersistableAddress(@NonNull Address address)
    {
        this.locale = LocaleHelper.localeToString(address.getLocale() != null ? address.getLocale() : Locale.getDefault());
        this.countryName = address.getCountryName();
        this.countryCode = address.getCountryCode();
        this.adminArea = address.getAdminArea();
        this.subAdminArea = address.getSubAdminArea();
        this.locality = address.getLocality();
        this.subLocality = address.getSubLocality();
        this.thoroughfare = address.getThoroughfare();
        this.subThoroughfare = address.getSubThoroughfare();
        this.postalCode = address.getPostalCode();
        if (address.hasLatitude() && address.hasLongitude())
        {
            this.latitude = address.getLatitude();
            this.longitude = address.getLongitude();
        }
        this.addressLine = address.getAddressLine(0);
        this.coordinatesFromGeocoder = false;
    }

    public UserAddress toUserAddress()
    {
        // A null locale string becomes the device default locale; all other fields, nulls
        // included, pass to the builder unchanged.
        return new UserAddress.Builder(locale != null ? LocaleHelper.localeFromString(locale) : Locale.getDefault())
                .setCountryName(countryName)
                .setCountryCode(countryCode)
                .setAdminArea(adminArea)
                .setSubAdminArea(subAdminArea)
                .setLocality(locality)
                .setSubLocality(subLocality)
                .setThoroughfare(thoroughfare)
                .setSubThoroughfare(subThoroughfare)
                .setPostalCode(postalCode)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAddressLine(addressLine)
                .setAreCoordinatesFromGeocoder(coordinatesFromGeocoder)
                .build();
    }

    public Address toAndroidAddress()
    {
        Address address = new Address(locale != null ? LocaleHelper.localeFromString(locale) : Locale.getDefault());
        address.setCountryName(countryName);
        address.setCountryCode(countryCode);
        address.setAdminArea(adminArea);
        address.setSubAdminArea(subAdminArea);
        address.setLocality(locality);
        address.setSubLocality(subLocality);
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);
        address.setPostalCode(postalCode);
        // Coordinates that came from the geocoder are not copied
        if (!coordinatesFromGeocoder)
        {
            // Coordinates are copied only as a pair; one without the other is dropped.
            if (latitude != null && longitude != null)
            {
                address.setLatitude(latitude);
                address.setLongitude(longitude);
            }
        }
        // Only the first address line is set, and only when present.
        if (addressLine != null)
        {
            address.setAddressLine(0, addressLine);
        }
        return address;
    }

    @Nullable
    public HashMap<String, Serializable> toMap()
    {
        try
        {
            // Any failure, including an InvalidMappingException from the mapper, returns null
            // instead of throwing, so callers must handle a null map.
            return JsonUtils.fromJson(parseToJSON());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Assigns only the keys present in json and keeps current values for the rest, as
     * AddressJsonMapper.fromJson does.
     */
    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        AddressJsonMapper.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return AddressJsonMapper.toJson(this);
    }

    private void parseEncrypted(String encryptedString) throws GeneralSecurityException, InvalidMappingException, JSONException
    {
        String jsonString = CryptographyUtils.decrypt(encryptedString);
        parseFromJSON(new JSONObject(jsonString));
    }

    /**
     * Encrypts the same JSON text that parseToJSON produces; the String constructor reverses this.
     */
    public String toEncryptedString() throws GeneralSecurityException, InvalidMappingException
    {
        String payload = parseToJSON().toString();
        return CryptographyUtils.encrypt(payload);
    }

}
