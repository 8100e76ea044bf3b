/*
 * Plain holder for a notification's fields, all text, stored and returned as given with no checks.
 */
package model;

/**
 * One notification from the server's list. fileName is the image's name under the image base URL
 * (ZoomImage keeps the whole URL there).
 */
public class NotificationItem {

    private String notificationId;
    private String title;
    private String message;
    /**
     * createdDate stays the string received; nothing here parses it or orders by it.
     */
    private String createdDate;
    private String fileName;
    /**
     * type is a string code, so a check has to compare with equals("2") rather than a number;
     * values other than the two listed name neither an image nor an audio item.
     */
    private String type;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * "2" image, "3" audio.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
