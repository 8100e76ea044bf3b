package com.obdetro.kavalansos.otherservices;

/**
 * One help-line row: its title, the number (or web address or handle), the type that decides
 * between dialing and browsing, the row icon and the action icon.
 */
public class HelpLineItem {
    private String title;
    private String number;
    private String type;
    private int imageResId;
    private int actionImageResId;

    public HelpLineItem(String title, String number, String type, int imageResId, int actionImageResId) {
        this.title = title;
        this.number = number;
        this.type = type;
        this.imageResId = imageResId;
        this.actionImageResId = actionImageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getActionImageResId() {
        return actionImageResId;
    }
}
