package model;

/**
 * One SOS raised without a connection, stored as a row of the offline table (is_sent 0 until it
 * is sent) and as the latest offline detail.
 */
public class OfflineRecord {

    private String batteryStatus;
    private int isSent;
    private String latitude;
    private String longitude;
    private String mediaFileName;
    private String mediaFilePath;
    private String mobileNo;
    private String moduleType;
    private String triggerTime;

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public int getIsSent() {
        return isSent;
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

    public String getMediaFileName() {
        return mediaFileName;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getTriggerTime() {
        return triggerTime;
    }
}
