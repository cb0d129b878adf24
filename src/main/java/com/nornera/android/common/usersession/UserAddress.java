package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Contains details related to the user's address.
 */
public class UserAddress {

    /**
     * Never null. equals and hashCode call methods on it without a null check.
     */
    @NonNull
    private Locale locale;

    private String countryName;

    private String countryCode;

    private String adminArea;

    private String subAdminArea;

    private String locality;

    private String subLocality;

    private String thoroughfare;

    private String subThoroughfare;

    private String postalCode;

    private Double latitude;

    private Double longitude;

    private String addressLine;

    private boolean areCoordinatesFromGeocoder;

    /**
     * Copies the builder's values, so later builder changes do not affect this instance.
     */
    private UserAddress(Builder builder) {
        this.locale = builder.locale;
        countryName = builder.countryName;
        countryCode = builder.countryCode;
        adminArea = builder.adminArea;
        subAdminArea = builder.subAdminArea;
        locality = builder.locality;
        subLocality = builder.subLocality;
        thoroughfare = builder.thoroughfare;
        subThoroughfare = builder.subThoroughfare;
        postalCode = builder.postalCode;
        // Coordinates are kept only as a pair. If one is missing, both stay null: a builder with
        // latitude 1.0 and no longitude gives null for both getters.
        if (builder.latitude != null && builder.longitude != null) {
            latitude = builder.latitude;
            longitude = builder.longitude;
        }
        addressLine = builder.addressLine;
        areCoordinatesFromGeocoder = builder.areCoordinatesFromGeocoder;
    }

    /**
     * Locale of the address.
     * @return the Locale.
     */
    @NonNull
    public Locale getLocale() {
        return locale;
    }

    /**
     * Country name of the address.
     * @return the country name.
     */
    public String getCountryName() {
        return countryName;
    }

    /**
     * Country code of the address.
     * @return the country code.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Admin area of the address.
     * @return the admin area.
     */
    public String getAdminArea() {
        return adminArea;
    }

    /**
     * Sub admin area of the address.
     * @return the sub admin area.
     */
    public String getSubAdminArea() {
        return subAdminArea;
    }

    /**
     * Locality of the address.
     * @return the locality.
     */
    public String getLocality() {
        return locality;
    }

    /**
     * Sub locality of the address.
     * @return the sub locality.
     */
    public String getSubLocality() {
        return subLocality;
    }

    /**
     * Thoroughfare of the address.
     * @return the thoroughfare.
     */
    public String getThoroughfare() {
        return thoroughfare;
    }

    /**
     * Sub-thoroughfare of the address.
     * @return the sub-thoroughfare.
     */
    public String getSubThoroughfare() {
        return subThoroughfare;
    }

    /**
     * Postal code of the address.
     * @return the postal code.
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Latitude of the address.
     * @return the latitude.
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Longitude of the address.
     * @return the longitude.
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Full address.
     * @return the addressLine.
     */
    public String getAddressLine() {
        return addressLine;
    }

    /**
     * Indicates if the coordinated were retrieved by the Geocoder.
     * @return if the coordinated were retrieved by the Geocoder.
     */
    public boolean isAreCoordinatesFromGeocoder() {
        return areCoordinatesFromGeocoder;
    }

    /**
     * Compares every field, including the geocoder flag. Any field added here must also be added
     * to hashCode, or equal instances could hash differently.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserAddress that = (UserAddress) o;
        if (areCoordinatesFromGeocoder != that.areCoordinatesFromGeocoder) {
            return false;
        }
        // locale is dereferenced directly because the builder always receives it through its
        // constructor.
        if (!locale.equals(that.locale)) {
            return false;
        }
        // Each string field is compared null-safely: two nulls are equal, and null never equals a
        // value.
        if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null) {
            return false;
        }
        if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null) {
            return false;
        }
        if (adminArea != null ? !adminArea.equals(that.adminArea) : that.adminArea != null) {
            return false;
        }
        if (subAdminArea != null ? !subAdminArea.equals(that.subAdminArea) : that.subAdminArea != null) {
            return false;
        }
        if (locality != null ? !locality.equals(that.locality) : that.locality != null) {
            return false;
        }
        if (subLocality != null ? !subLocality.equals(that.subLocality) : that.subLocality != null) {
            return false;
        }
        if (thoroughfare != null ? !thoroughfare.equals(that.thoroughfare) : that.thoroughfare != null) {
            return false;
        }
        if (subThoroughfare != null ? !subThoroughfare.equals(that.subThoroughfare) : that.subThoroughfare != null) {
            return false;
        }
        if (postalCode != null ? !postalCode.equals(that.postalCode) : that.postalCode != null) {
            return false;
        }
        // Double.equals compares bit patterns. NaN equals NaN, but 0.0 does not equal -0.0.
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) {
            return false;
        }
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null) {
            return false;
        }
        return addressLine != null ? addressLine.equals(that.addressLine) : that.addressLine == null;
    }

    /**
     * Mixes the same fields, in the same order, that equals compares. Null fields count as 0 and
     * the flag as 1 or 0. Multiplying by 31 may overflow, and that wraparound is expected.
     */
    @Override
    public int hashCode() {
        int result = locale.hashCode();
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (adminArea != null ? adminArea.hashCode() : 0);
        result = 31 * result + (subAdminArea != null ? subAdminArea.hashCode() : 0);
        result = 31 * result + (locality != null ? locality.hashCode() : 0);
        result = 31 * result + (subLocality != null ? subLocality.hashCode() : 0);
        result = 31 * result + (thoroughfare != null ? thoroughfare.hashCode() : 0);
        result = 31 * result + (subThoroughfare != null ? subThoroughfare.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (addressLine != null ? addressLine.hashCode() : 0);
        result = 31 * result + (areCoordinatesFromGeocoder ? 1 : 0);
        return result;
    }

    /**
     * Lists every field, including nulls as "null". It is meant for logs, not for parsing.
     */
    @Override
    public String toString() {
        return "UserAddress{" +
                "locale=" + locale +
                ", countryName='" + countryName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", adminArea='" + adminArea + '\'' +
                ", subAdminArea='" + subAdminArea + '\'' +
                ", locality='" + locality + '\'' +
                ", subLocality='" + subLocality + '\'' +
                ", thoroughfare='" + thoroughfare + '\'' +
                ", subThoroughfare='" + subThoroughfare + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", addressLine='" + addressLine + '\'' +
                ", areCoordinatesFromGeocoder=" + areCoordinatesFromGeocoder +
                '}';
    }

    /**
     * Gives a builder holding all current values, so a copy with a few changes can be built.
     * Coordinates are always set both or neither, because the constructor keeps them only as a
     * pair.
     */
    public Builder toBuilder() {
        return new Builder(locale)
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
                .setAreCoordinatesFromGeocoder(areCoordinatesFromGeocoder);
    }

    /**
     * Used to instantiate UserAddress.
     */
    public static class Builder {

        /**
         * Required, and only set through the constructor. No setter can replace it.
         */
        @NonNull
        private Locale locale;

        private String countryName;

        private String countryCode;

        private String adminArea;

        private String subAdminArea;

        private String locality;

        private String subLocality;

        private String thoroughfare;

        private String subThoroughfare;

        private String postalCode;

        private Double latitude;

        private Double longitude;

        private String addressLine;

        /**
         * Defaults to false when the setter is never called.
         */
        private boolean areCoordinatesFromGeocoder;

        /**
         * Constructor
         * @param locale locale of the address
         */
        public Builder(@NonNull Locale locale) {
            this.locale = locale;
        }

        /**
         * Sets the country name of the address.
         * @param countryName country name of the address.
         * @return this Builder.
         */
        public Builder setCountryName(String countryName) {
            this.countryName = countryName;
            return this;
        }

        /**
         * Sets the country code of the address.
         * @param countryCode the country code of the address.
         * @return this Builder.
         */
        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Sets the admin area of the address.
         * @param adminArea the admin area of the address.
         * @return this Builder.
         */
        public Builder setAdminArea(String adminArea) {
            this.adminArea = adminArea;
            return this;
        }

        /**
         * Sets the sub admin area of the address.
         * @param subAdminArea the sub admin area of the address.
         * @return this Builder.
         */
        public Builder setSubAdminArea(String subAdminArea) {
            this.subAdminArea = subAdminArea;
            return this;
        }

        /**
         * Sets the locality of the address.
         * @param locality the locality of the address.
         * @return this Builder.
         */
        public Builder setLocality(String locality) {
            this.locality = locality;
            return this;
        }

        /**
         * Sets the sub locality of the address.
         * @param subLocality the sub locality of the address.
         * @return this Builder.
         */
        public Builder setSubLocality(String subLocality) {
            this.subLocality = subLocality;
            return this;
        }

        /**
         * Sets the thoroughfare of the address.
         * @param thoroughfare the thoroughfare of the address.
         * @return this Builder.
         */
        public Builder setThoroughfare(String thoroughfare) {
            this.thoroughfare = thoroughfare;
            return this;
        }

        /**
         * Sets the sub-thoroughfare of the address.
         * @param subThoroughfare the sub-thoroughfare of the address.
         * @return this Builder.
         */
        public Builder setSubThoroughfare(String subThoroughfare) {
            this.subThoroughfare = subThoroughfare;
            return this;
        }

        /**
         * Sets the postal code of the address.
         * @param postalCode the postal code of the address.
         * @return this Builder.
         */
        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        /**
         * Sets the latitude of the address.
         * @param latitude the latitude of the address.
         * @return this Builder.
         */
        public Builder setLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        /**
         * Sets the longitude of the address.
         * @param longitude the longitude of the address.
         * @return this Builder.
         */
        public Builder setLongitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * Sets the address line of the address.
         * @param addressLine the address line of the address.
         * @return this Builder.
         */
        public Builder setAddressLine(String addressLine) {
            this.addressLine = addressLine;
            return this;
        }

        /**
         * Sets if the coordinated were obtained by the Geocoder.
         * @param areCoordinatesFromGeocoder if the coordinated were obtained by the Geocoder.
         * @return this Builder.
         */
        public Builder setAreCoordinatesFromGeocoder(boolean areCoordinatesFromGeocoder) {
            this.areCoordinatesFromGeocoder = areCoordinatesFromGeocoder;
            return this;
        }

        /**
         * @return the built UserAddress.
         */
        public UserAddress build() {
            // Every call creates a new instance from the current values, so one builder can
            // produce several addresses.
            return new UserAddress(this);
        }
    }

}
