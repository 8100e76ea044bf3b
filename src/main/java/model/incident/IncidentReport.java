/*
 * Collects the fields of one incident report as plain strings with getters and setters. Nothing is
 * checked or converted, so codes and flags are compared as text, not as numbers or booleans. The
 * reporter and their stated location travel together with the optional attached file, and every
 * field stays null until set.
 */
package model.incident;

/**
 * An incident reported to the police: the message, where it happened, the reporter and the
 * attached file (media type 4 means no file).
 */
public class IncidentReport {

    private String message;
    /**
     * Coordinates are strings, so their formatting (digits, decimal point) passes through
     * unchanged to whoever reads them.
     */
    private String lat;
    private String lng;
    /**
     * A string code, so a check for the no-file case must compare against "4" as text, not the
     * number 4.
     */
    private String mediaType;
    private String firstName;
    /**
     * Held as a string flag, not a boolean; its accepted spellings are decided by the callers.
     */
    private String isAn;
    private String authorityType;
    private String crimeId;
    private String state;
    private String countryName;
    private String countryCode;
    private String address;
    /**
     * Text, like the coordinates; any unit or rounding is left to whoever fills it in.
     */
    private String gpsAccuracy;
    private String pincode;
    /**
     * Stays null unless set; nothing here ties it to mediaType, so callers keep the file path and
     * the media type consistent.
     */
    private String filePath;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Whether the reporter stays anonymous.
     */
    public String getIsAn() {
        return isAn;
    }

    public void setIsAn(String isAn) {
        this.isAn = isAn;
    }

    public String getAuthorityType() {
        return authorityType;
    }

    public void setAuthorityType(String authorityType) {
        this.authorityType = authorityType;
    }

    public String getCrimeId() {
        return crimeId;
    }

    public void setCrimeId(String crimeId) {
        this.crimeId = crimeId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGpsAccuracy() {
        return gpsAccuracy;
    }

    public void setGpsAccuracy(String gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
