/*
 * Plain holder: setters store values as given and getters return them, with no checks or
 * conversions. Each contact slot is a number plus its own send flag with the same digit, all kept
 * as text.
 */
package model;

/**
 * What the SOS SMS needs: the contact numbers with their send flags ("1" sends), the location and,
 * for the server's SMS, the user's first name, the time and the map link.
 */
public class EmergencyContact2 {

    private String policeNo;
    private String emergencyNo1;
    private String emergencyNo2;
    private String emergencyNo3;
    /**
     * Flag N belongs to number N: emergencyNo2IsVerified decides for emergencyNo2, so moving a
     * number between slots means moving its flag with it.
     */
    private String emergencyNo1IsVerified;
    private String emergencyNo2IsVerified;
    private String emergencyNo3IsVerified;
    /**
     * Latitude and longitude are text, so a value such as "13.0827" is carried as typed, with no
     * parse or range check.
     */
    private String latitude;
    private String longitude;
    private String firstName;
    /**
     * dateTime is a string in whatever format the caller built; nothing here parses or checks it.
     */
    private String dateTime;
    /**
     * locationUrl is stored apart from the coordinates and is not derived from them here, so
     * changing latitude or longitude leaves an older link in place.
     */
    private String locationUrl;

    public void setPoliceNo(String policeNo) {
        this.policeNo = policeNo;
    }

    public String getEmergencyNo1() {
        return emergencyNo1;
    }

    public void setEmergencyNo1(String emergencyNo1) {
        this.emergencyNo1 = emergencyNo1;
    }

    public String getEmergencyNo2() {
        return emergencyNo2;
    }

    public void setEmergencyNo2(String emergencyNo2) {
        this.emergencyNo2 = emergencyNo2;
    }

    public String getEmergencyNo3() {
        return emergencyNo3;
    }

    public void setEmergencyNo3(String emergencyNo3) {
        this.emergencyNo3 = emergencyNo3;
    }

    public String getEmergencyNo1IsVerified() {
        return emergencyNo1IsVerified;
    }

    public void setEmergencyNo1IsVerified(String emergencyNo1IsVerified) {
        this.emergencyNo1IsVerified = emergencyNo1IsVerified;
    }

    public String getEmergencyNo2IsVerified() {
        return emergencyNo2IsVerified;
    }

    public void setEmergencyNo2IsVerified(String emergencyNo2IsVerified) {
        this.emergencyNo2IsVerified = emergencyNo2IsVerified;
    }

    public String getEmergencyNo3IsVerified() {
        return emergencyNo3IsVerified;
    }

    public void setEmergencyNo3IsVerified(String emergencyNo3IsVerified) {
        this.emergencyNo3IsVerified = emergencyNo3IsVerified;
    }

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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }
}
