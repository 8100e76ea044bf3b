/*
 * Carries one place as ten string fields, with latitude and longitude held as text rather than
 * numbers. No parsing or range check happens here, so callers must parse the coordinates and
 * handle values that do not parse. Address parts stay null until a reverse-geocoding step sets
 * them.
 */
package model.common;

/**
 * A place: coordinates (as text) and, when reverse geocoded, its address parts.
 */
public class LocationM {

    /**
     * Kept as text, so "13.0827" and "13.08270" are different values to anything that compares
     * them as strings.
     */
    private String latitude;
    private String longitude;
    private String postalCode;
    private String countryCode;
    private String countryName;
    /**
     * Kept apart from countryCode, so the place's country and the user's country can differ.
     */
    private String userCountryCode;
    private String address;
    private String locality;
    private String stateName;
    private String addressLine;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getUserCountryCode() {
        return userCountryCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }
}
