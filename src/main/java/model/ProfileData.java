/*
 * Plain holder: each setter stores its argument as given, null included, and each getter returns
 * it, with no checks, trimming or format rules. Phone numbers and their country codes sit in
 * separate fields, and the three emergency contacts are spread over parallel fields per slot
 * rather than a list.
 */
package model;

import java.util.List;

/**
 * One user's profile: filled at signup (Register, CreateProfile), from the server's user details
 * and from the stored profile, and sent with registerUser and updateUserDetails. It also carries
 * the emergency contacts that DataStore.saveEmergencyPhoneNumbers stores.
 */
public class ProfileData {

    private String tag;
    private String registrationFlag;
    /**
     * The mobile number and its country code are separate fields, so a full number, such as "+91"
     * with its digits, takes reading both and joining them.
     */
    private String mobileNumber;
    private String mobileCountryCode;
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    /**
     * dateOfBirth is plain text in whatever format the caller set; nothing here parses it.
     */
    private String dateOfBirth;
    private String gender;
    private String imageName;
    private String imagePath;
    private String district;
    private String address;
    private String pincode;
    private String imei;
    private String workAddress;
    /**
     * alternatePhone pairs with altCountryCode the same way mobileNumber pairs with
     * mobileCountryCode.
     */
    private String alternatePhone;
    private String altCountryCode;
    private String bloodGroup;
    private String displayName;
    private String maritalStatus;
    private String allergies;
    /**
     * Languages reuse EmergencyContact in its id, name and selected shape; the getter hands back
     * the stored list itself, so changes made through it show here.
     */
    private List<EmergencyContact> languages;

    /**
     * Contact slot 1 uses the Primary prefix throughout: name, number, country code and
     * relationship, with emergencyPriority1 as its send flag.
     */
    private String emergencyPrimaryName;
    /**
     * Slot 2 uses Secondary the same way, with emergencyPriority2 as its flag.
     */
    private String emergencySecondaryName;
    /**
     * Slot 3 has no single prefix: its name is emergencyEmployersName, its number
     * emergencyEmployeNo, its country code emergencyEmployeCountryCode, its relationship
     * emergencyThirdRelationship and its flag emergencyPriority3, so a change to slot 3 must touch
     * all five names.
     */
    private String emergencyEmployersName;
    private String emergencyPrimaryNo;
    private String emergencySecondaryNo;
    private String emergencyEmployeNo;
    private String emergencyPrimaryCountryCode;
    private String emergencySecondaryCountryCode;
    private String emergencyEmployeCountryCode;
    private String emergencyPrimaryRelationship;
    private String emergencySecondaryRelationship;
    private String emergencyThirdRelationship;
    /**
     * The priority fields are send flags held as text, one per slot, matched by digit to slots 1
     * to 3.
     */
    private String emergencyPriority1;
    private String emergencyPriority2;
    private String emergencyPriority3;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRegistrationFlag(String registrationFlag) {
        this.registrationFlag = registrationFlag;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * "1" male, "2" female.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * imagePath and imageName are separate fields; setting one does not fill the other.
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The pincode goes to the server as the city.
     */
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * imei is stored as text like the rest; nothing here reads it from the device.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    /**
     * workAddress is a field of its own, separate from address.
     */
    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public void setAltCountryCode(String altCountryCode) {
        this.altCountryCode = altCountryCode;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public List<EmergencyContact> getLanguages() {
        return languages;
    }

    public void setLanguages(List<EmergencyContact> languages) {
        this.languages = languages;
    }

    /**
     * These getters read the three slots; the shared digit or prefix links a name to its number,
     * relationship and flag.
     */
    public String getEmergencyPrimaryName() {
        return emergencyPrimaryName;
    }

    public String getEmergencySecondaryName() {
        return emergencySecondaryName;
    }

    public String getEmergencyEmployersName() {
        return emergencyEmployersName;
    }

    public String getEmergencyPrimaryNo() {
        return emergencyPrimaryNo;
    }

    public String getEmergencySecondaryNo() {
        return emergencySecondaryNo;
    }

    public String getEmergencyEmployeNo() {
        return emergencyEmployeNo;
    }

    public String getEmergencyPrimaryCountryCode() {
        return emergencyPrimaryCountryCode;
    }

    public String getEmergencySecondaryCountryCode() {
        return emergencySecondaryCountryCode;
    }

    public String getEmergencyEmployeCountryCode() {
        return emergencyEmployeCountryCode;
    }

    public String getEmergencyPrimaryRelationship() {
        return emergencyPrimaryRelationship;
    }

    public String getEmergencySecondaryRelationship() {
        return emergencySecondaryRelationship;
    }

    public String getEmergencyThirdRelationship() {
        return emergencyThirdRelationship;
    }

    /**
     * "1" when the first contact gets the SOS SMS; DataStore.getEmergencyNo1IsVerified reads it.
     */
    public String getEmergencyPriority1() {
        return emergencyPriority1;
    }

    /**
     * Flag for slot 2, read the same way as emergencyPriority1.
     */
    public String getEmergencyPriority2() {
        return emergencyPriority2;
    }

    /**
     * Flag for slot 3, the employer-named slot.
     */
    public String getEmergencyPriority3() {
        return emergencyPriority3;
    }

    /**
     * The slot setters write one field each, so filling a contact takes separate calls for its
     * name, number, relationship and priority.
     */
    public void setEmergencyPrimaryName(String emergencyPrimaryName) {
        this.emergencyPrimaryName = emergencyPrimaryName;
    }

    public void setEmergencySecondaryName(String emergencySecondaryName) {
        this.emergencySecondaryName = emergencySecondaryName;
    }

    public void setEmergencyEmployersName(String emergencyEmployersName) {
        this.emergencyEmployersName = emergencyEmployersName;
    }

    public void setEmergencyPrimaryNo(String emergencyPrimaryNo) {
        this.emergencyPrimaryNo = emergencyPrimaryNo;
    }

    public void setEmergencySecondaryNo(String emergencySecondaryNo) {
        this.emergencySecondaryNo = emergencySecondaryNo;
    }

    /**
     * Slot 3's number setter uses the Employe spelling, not Employers.
     */
    public void setEmergencyEmployeNo(String emergencyEmployeNo) {
        this.emergencyEmployeNo = emergencyEmployeNo;
    }

    public void setEmergencyPrimaryRelationship(String emergencyPrimaryRelationship) {
        this.emergencyPrimaryRelationship = emergencyPrimaryRelationship;
    }

    public void setEmergencySecondaryRelationship(String emergencySecondaryRelationship) {
        this.emergencySecondaryRelationship = emergencySecondaryRelationship;
    }

    public void setEmergencyThirdRelationship(String emergencyThirdRelationship) {
        this.emergencyThirdRelationship = emergencyThirdRelationship;
    }

    /**
     * Stores the flag as given; nothing here limits it to "1" or any other value.
     */
    public void setEmergencyPriority1(String emergencyPriority1) {
        this.emergencyPriority1 = emergencyPriority1;
    }

    public void setEmergencyPriority2(String emergencyPriority2) {
        this.emergencyPriority2 = emergencyPriority2;
    }

    public void setEmergencyPriority3(String emergencyPriority3) {
        this.emergencyPriority3 = emergencyPriority3;
    }
}
