/*
 * Plain holder with no checks: each setter stores its argument as given, null included, and each
 * getter returns the stored value. One type serves three shapes, so which fields hold data depends
 * on where an instance was filled.
 */
package model;

import java.util.List;

/**
 * One emergency alert (who, where, which video), also used as a contact (name, number, relation)
 * and as a language item (id, name, selected).
 */
public class EmergencyContact {

    private String id;
    private String name;
    /**
     * The selection flag of the language shape; being a boolean, it reads false until
     * setSelected(true) runs.
     */
    private boolean selected;
    private String userName;
    /**
     * Coordinates are kept as text, not numbers, so no parsing or range check happens here;
     * "13.08" stays the string it was given.
     */
    private String latitude;
    private String longitude;
    private String locationName;
    private String emergencyType;
    private String sourceType;
    private String emergencyStatus;
    private String videoFileName;
    private String countryCode;
    private String countryName;
    /**
     * userCountryCode, userLatitude and userLongitude form a second set, apart from countryCode,
     * latitude and longitude; setting one set leaves the other as it was.
     */
    private String userCountryCode;
    private String userLatitude;
    private String userLongitude;
    private String address;
    /**
     * A list of this same type, so one instance can carry others nested inside it.
     */
    private List<EmergencyContact> contactList;
    /**
     * The contact shape uses contactName, contactNumber and relation rather than name or userName,
     * so a contact's name is read with getContactName, not getName.
     */
    private String contactName;
    private String contactNumber;
    private String relation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The user's phone number.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getEmergencyType() {
        return emergencyType;
    }

    public void setEmergencyType(String emergencyType) {
        this.emergencyType = emergencyType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getEmergencyStatus() {
        return emergencyStatus;
    }

    public void setEmergencyStatus(String emergencyStatus) {
        this.emergencyStatus = emergencyStatus;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setUserCountryCode(String userCountryCode) {
        this.userCountryCode = userCountryCode;
    }

    public void setUserLatitude(String userLatitude) {
        this.userLatitude = userLatitude;
    }

    public void setUserLongitude(String userLongitude) {
        this.userLongitude = userLongitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's additions or removals show in this
     * object too.
     */
    public List<EmergencyContact> getContactList() {
        return contactList;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * Keeps the caller's list as given; later changes the caller makes to it appear here.
     */
    public void setContactList(List<EmergencyContact> contactList) {
        this.contactList = contactList;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
