package com.nornera.android.models;

import android.location.Address;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.private_.PermissionUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a serializable Address object, similar to Android class
 * {@link android.location.Address}.
 */
public class SerializableAddress implements JsonSerializable{

  private static final long serialVersionUID = 2394237431480133426L;

  private String countryName;
  private String countryCode;
  private String adminArea;
  private String subAdminArea;
  private String locality;
  private String subLocality;
  private String thoroughfare;
  private String subThoroughfare;
  private String postalCode;
  private Locale locale;

  public SerializableAddress()
  {
  }

  /**
   * The address must not be null. Its Locale reference is stored directly, and every other field
   * goes through its setter.
   */
  public SerializableAddress(Address address)
  {
    this.locale = address.getLocale();
    setCountryName(address.getCountryName());
    setCountryCode(address.getCountryCode());
    setAdminArea(address.getAdminArea());
    setSubAdminArea(address.getSubAdminArea());
    setLocality(address.getLocality());
    setSubLocality(address.getSubLocality());
    setThoroughfare(address.getThoroughfare());
    setSubThoroughfare(address.getSubThoroughfare());
    setPostalCode(address.getPostalCode());
  }

  /**
   * Parses this {@link SerializableAddress} instance to Json.
   *
   * @param json This is existing JSONObject to be reused. If you don't need to reuse
   *             an instance, just pass null.
   *
   * @return The Json representation of this object.
   * @throws InvalidMappingException Thrown if there are parsing exceptions.
   */
  public JSONObject parseToJSON(JSONObject json) throws InvalidMappingException
  {
    // Null or empty fields are left out, not written as blank values. When an existing object is
    // passed in, keys for left-out fields keep whatever value that object already held, so reusing
    // one object for two addresses can mix them.
    try
    {
      if (json == null)
      {
        json = new JSONObject();
      }
      if (!PermissionUtils.isNullOrEmpty(countryName))
      {
        json.put("country", countryName);
      }
      if (!PermissionUtils.isNullOrEmpty(countryCode))
      {
        json.put("geo_country_iso", countryCode);
      }
      if (!PermissionUtils.isNullOrEmpty(adminArea))
      {
        json.put("admin_area", adminArea);
      }
      if (!PermissionUtils.isNullOrEmpty(subAdminArea))
      {
        json.put("sub_admin_area", subAdminArea);
      }
      if (!PermissionUtils.isNullOrEmpty(locality))
      {
        json.put("locality", locality);
      }
      if (!PermissionUtils.isNullOrEmpty(subLocality))
      {
        json.put("sub_locality", subLocality);
      }
      if (!PermissionUtils.isNullOrEmpty(thoroughfare))
      {
        json.put("thoroughfare", thoroughfare);
      }
      if (!PermissionUtils.isNullOrEmpty(subThoroughfare))
      {
        json.put("sub_thoroughfare", subThoroughfare);
      }
      if (!PermissionUtils.isNullOrEmpty(postalCode))
      {
        json.put("postal_code", postalCode);
      }
      if (locale != null)
      {
        // The locale is written as text by LocaleHelper.localeToString and read back by localeFromString
        // in parseFromJSON, so those two must stay in step. The locale is written even when every
        // address field is empty.
        json.put("address_locale", LocaleHelper.localeToString(locale));
      }

      return json;
    }
    catch (JSONException e)
    {
      // The JSONException is kept as the cause of the mapping exception.
      throw new InvalidMappingException("Address serialization has failed", e);
    }
  }

  /**
   * Parses this {@link SerializableAddress} instance to Json.
   *
   * @return The Json representation of this object.
   * @throws InvalidMappingException Thrown if there are parsing exceptions.
   */
  @Override
  public JSONObject parseToJSON() throws InvalidMappingException
  {
    // Passing null makes parseToJSON(JSONObject) create a new object.
    return parseToJSON(null);
  }

  /**
   * Parses a Json representation of this {@link SerializableAddress}.
   *
   * @param json Json representation of this object.
   * @throws InvalidMappingException Thrown if there are parsing exceptions.
   */
  @Override
  public void parseFromJSON(JSONObject json) throws InvalidMappingException
  {
    try
    {
      // The json argument must not be null. Only keys that are present overwrite a field, and
      // absent keys leave the current value in place. Parsing into an instance that is already
      // filled therefore merges the two, and no field is reset to null. The keys here must match
      // the ones written by parseToJSON.
      if (json.has("country"))
      {
        countryName = json.getString("country");
      }
      if (json.has("geo_country_iso"))
      {
        countryCode = json.getString("geo_country_iso");
      }
      if (json.has("admin_area"))
      {
        adminArea = json.getString("admin_area");
      }
      if (json.has("sub_admin_area"))
      {
        subAdminArea = json.getString("sub_admin_area");
      }
      if (json.has("locality"))
      {
        locality = json.getString("locality");
      }
      if (json.has("sub_locality"))
      {
        subLocality = json.getString("sub_locality");
      }
      if (json.has("thoroughfare"))
      {
        thoroughfare = json.getString("thoroughfare");
      }
      if (json.has("sub_thoroughfare"))
      {
        subThoroughfare = json.getString("sub_thoroughfare");
      }
      if (json.has("postal_code"))
      {
        postalCode = json.getString("postal_code");
      }
      if (json.has("address_locale"))
      {
        locale = LocaleHelper.localeFromString(json.getString("address_locale"));
      }
    }
    catch (JSONException e)
    {
      throw new InvalidMappingException("Address serialization has failed", e);
    }
  }

  public String getCountryName()
  {
    return countryName;
  }

  /**
   * Sets the country name. This is the localized name of the country. E.g. USA.
   * @param countryName The string name of the country.
   */
  public void setCountryName(String countryName)
  {
    this.countryName = countryName;
  }

  public String getCountryCode()
  {
    return countryCode;
  }

  /**
   * Sets the country code. This is a country or region code for the current
   * locale. E.g. US.
   * @param countryCode Country ISO 3166 - 2 letter code
   */
  public void setCountryCode(String countryCode)
  {
    this.countryCode = countryCode;
  }

  public String getAdminArea()
  {
    return adminArea;
  }

  /**
   * Sets the administrative area (the state). E.g. New York.
   * @param adminArea The administrative area (the state).
   */
  public void setAdminArea(String adminArea)
  {
    this.adminArea = adminArea;
  }

  public String getSubAdminArea()
  {
    return subAdminArea;
  }

  /**
   * Sets the sub-administrative area (the city). E.g. Albany.
   * @param subAdminArea The sub-administrative area (the city).
   */
  public void setSubAdminArea(String subAdminArea)
  {
    this.subAdminArea = subAdminArea;
  }

  public String getLocality()
  {
    return locality;
  }

  /**
   * Sets the localized name of the locality. E.g. Cupertino
   * @param locality Locality
   */
  public void setLocality(String locality)
  {
    this.locality = locality;
  }

  /**
   * Sets the locale of this address.
   * @param locale Country locale.
   */
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  public String getSubLocality()
  {
    return subLocality;
  }

  /**
   * Sets the suburb or district of the locality. E.g. Mountain View.
   * @param subLocality Suburb or district of the locality.
   */
  public void setSubLocality(String subLocality)
  {
    this.subLocality = subLocality;
  }

  public String getThoroughfare()
  {
    return thoroughfare;
  }

  /**
   * Sets the filed that holds the localized name of the thoroughfare. E.g. 1600 Ampitheatre Parkway or Main street
   * @param thoroughfare Thoroughfare
   */
  public void setThoroughfare(String thoroughfare)
  {
    this.thoroughfare = thoroughfare;
  }

  public String getSubThoroughfare()
  {
    return subThoroughfare;
  }

  /**
   * Sets the localized name of the subthoroughfare. E.g. 1600 or 13.
   * @param subThoroughfare The localized name of the subthoroughfare.
   */
  public void setSubThoroughfare(String subThoroughfare)
  {
    this.subThoroughfare = subThoroughfare;
  }

  public String getPostalCode()
  {
    return postalCode;
  }

  /**
   * Sets the postal code of the address. E.g. 94043.
   * @param postalCode Postal code.
   */
  public void setPostalCode(String postalCode)
  {
    this.postalCode = postalCode;
  }

  public Locale getLocale()
  {
    return locale;
  }

  /**
   * Returns true if all address fields in this instance are null. The locale is not considered.
   * @return true if all address fields in this instance are null.
   */
  public boolean isEmpty()
  {
    // Only null counts as missing here, while parseToJSON also drops empty strings. For example,
    // an instance whose postalCode is "" and whose other fields are null is not empty, yet
    // parseToJSON writes no address keys for it.
    return countryCode == null && countryName == null
            && adminArea == null
            && subAdminArea == null
            && locality == null
            && subLocality == null
            && thoroughfare == null
            && subThoroughfare == null
            && postalCode == null;
  }

  @Override
  public String toString()
  {
    return "SerializableAddress{" +
            ", countryName='" + countryName + '\'' +
            ", countryCode='" + countryCode + '\'' +
            ", adminArea='" + adminArea + '\'' +
            ", subAdminArea='" + subAdminArea + '\'' +
            ", locality='" + locality + '\'' +
            ", subLocality='" + subLocality + '\'' +
            ", thoroughfare='" + thoroughfare + '\'' +
            ", subThoroughfare='" + subThoroughfare + '\'' +
            ", postalCode='" + postalCode + '\'' +
            ", locale=" + locale +
            '}';
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof SerializableAddress))
    {
      return false;
    }

    SerializableAddress that = (SerializableAddress) o;

    // Equality covers all nine address fields and the locale, unlike isEmpty, which ignores the
    // locale. The instanceof test lets a subclass instance equal a base instance.
    if (locale != null ? !locale.equals(that.locale) : that.locale != null)
    {
      return false;
    }
    if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null)
    {
      return false;
    }
    if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null)
    {
      return false;
    }
    if (adminArea != null ? !adminArea.equals(that.adminArea) : that.adminArea != null)
    {
      return false;
    }
    if (subAdminArea != null ? !subAdminArea.equals(that.subAdminArea) : that.subAdminArea != null)
    {
      return false;
    }
    if (locality != null ? !locality.equals(that.locality) : that.locality != null)
    {
      return false;
    }
    if (subLocality != null ? !subLocality.equals(that.subLocality) : that.subLocality != null)
    {
      return false;
    }
    if (thoroughfare != null ? !thoroughfare.equals(that.thoroughfare) : that.thoroughfare != null)
    {
      return false;
    }
    if (subThoroughfare != null ? !subThoroughfare.equals(that.subThoroughfare) : that.subThoroughfare != null)
    {
      return false;
    }
    if (postalCode != null ? !postalCode.equals(that.postalCode) : that.postalCode != null)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // This hash combines the same ten fields that equals compares, so equal addresses always hash
    // equally. The order of fields in the hash differs from the order in equals, which does not
    // affect that rule.
    int result = adminArea != null ? adminArea.hashCode() : 0;
    result = 31 * result + (subAdminArea != null ? subAdminArea.hashCode() : 0);
    result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
    result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
    result = 31 * result + (locality != null ? locality.hashCode() : 0);
    result = 31 * result + (subLocality != null ? subLocality.hashCode() : 0);
    result = 31 * result + (thoroughfare != null ? thoroughfare.hashCode() : 0);
    result = 31 * result + (subThoroughfare != null ? subThoroughfare.hashCode() : 0);
    result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
    result = 31 * result + (locale != null ? locale.hashCode() : 0);
    return result;
  }

}
