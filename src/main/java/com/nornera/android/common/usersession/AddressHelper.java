/*
 * Gives android.location.Address value equality and a matching hash, comparing locale, country,
 * admin and locality fields, street fields, postal code, coordinates and the first address line.
 * equalsAddress and hashAddress walk the same fields in the same order, so addresses that compare
 * equal also hash equal and can serve as map or set keys through these helpers.
 */
package com.nornera.android.common.usersession;

import android.location.Address;

public class AddressHelper
{

    /**
     * Same reference is equal at once; null or a different runtime class is never equal, so a
     * subclass instance never matches a plain Address. Each string field uses a null-safe
     * comparison in which two nulls count as a match, and the first mismatch returns false.
     */
    public static boolean equalsAddress(Address address, Object o)
    {
        if (address == o)
        {
            return true;
        }
        if (o == null || address.getClass() != o.getClass())
        {
            return false;
        }

        Address that = (Address) o;

        if (address.getLocale() != null ? !address.getLocale().equals(that.getLocale()) : that.getLocale() != null)
        {
            return false;
        }
        if (address.getCountryName() != null ? !address.getCountryName().equals(that.getCountryName()) : that.getCountryName() != null)
        {
            return false;
        }
        if (address.getCountryCode() != null ? !address.getCountryCode().equals(that.getCountryCode()) : that.getCountryCode() != null)
        {
            return false;
        }
        if (address.getAdminArea() != null ? !address.getAdminArea().equals(that.getAdminArea()) : that.getAdminArea() != null)
        {
            return false;
        }
        if (address.getSubAdminArea() != null ? !address.getSubAdminArea().equals(that.getSubAdminArea()) : that.getSubAdminArea() != null)
        {
            return false;
        }
        if (address.getLocality() != null ? !address.getLocality().equals(that.getLocality()) : that.getLocality() != null)
        {
            return false;
        }
        if (address.getSubLocality() != null ? !address.getSubLocality().equals(that.getSubLocality()) : that.getSubLocality() != null)
        {
            return false;
        }
        if (address.getThoroughfare() != null ? !address.getThoroughfare().equals(that.getThoroughfare()) : that.getThoroughfare() != null)
        {
            return false;
        }
        if (address.getSubThoroughfare() != null ? !address.getSubThoroughfare().equals(that.getSubThoroughfare()) : that.getSubThoroughfare() != null)
        {
            return false;
        }
        if (address.getPostalCode() != null ? !address.getPostalCode().equals(that.getPostalCode()) : that.getPostalCode() != null)
        {
            return false;
        }
        // Coordinates are compared only when both sides have them, using ==; if exactly one side
        // has a latitude the result is false, and if neither has one the stored values are
        // ignored. Example: this has latitude 1.0 and that has none, so the else branch gives
        // !(false && true), which is true, and the method returns false.
        if ((address.hasLatitude() && that.hasLatitude()) ? !(address.getLatitude() == that.getLatitude()) : !(!address.hasLatitude() && !that.hasLatitude()))
        {
            return false;
        }
        if ((address.hasLongitude() && that.hasLongitude()) ? !(address.getLongitude() == that.getLongitude()) : !(!address.hasLongitude() && !that.hasLongitude()))
        {
            return false;
        }
        return address.getAddressLine(0) != null ? address.getAddressLine(0).equals(that.getAddressLine(0)) : that.getAddressLine(0) == null;

    }

    /**
     * Combines the same fields as equalsAddress with the usual 31-multiplier scheme. A missing
     * string or an absent coordinate adds 0, and coordinates are boxed to Double so that
     * Double.hashCode is used.
     */
    public static int hashAddress(Address address)
    {
        int result = address.getLocale().hashCode();
        result = 31 * result + (address.getCountryName() != null ? address.getCountryName().hashCode() : 0);
        result = 31 * result + (address.getCountryCode() != null ? address.getCountryCode().hashCode() : 0);
        result = 31 * result + (address.getAdminArea() != null ? address.getAdminArea().hashCode() : 0);
        result = 31 * result + (address.getSubAdminArea() != null ? address.getSubAdminArea().hashCode() : 0);
        result = 31 * result + (address.getLocality() != null ? address.getLocality().hashCode() : 0);
        result = 31 * result + (address.getSubLocality() != null ? address.getSubLocality().hashCode() : 0);
        result = 31 * result + (address.getThoroughfare() != null ? address.getThoroughfare().hashCode() : 0);
        result = 31 * result + (address.getSubThoroughfare() != null ? address.getSubThoroughfare().hashCode() : 0);
        result = 31 * result + (address.getPostalCode() != null ? address.getPostalCode().hashCode() : 0);
        result = 31 * result + (address.hasLatitude() ? ((Double) address.getLatitude()).hashCode() : 0);
        result = 31 * result + (address.hasLongitude() ? ((Double) address.getLongitude()).hashCode() : 0);
        result = 31 * result + (address.getAddressLine(0) != null ? address.getAddressLine(0).hashCode() : 0);
        return result;
    }
}
