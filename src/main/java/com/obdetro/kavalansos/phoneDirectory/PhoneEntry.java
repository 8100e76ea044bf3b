/*
 * Holds one district's directory entry as Gson fills it from JSON: a city name and up to three
 * phone numbers, each a String that stays null when its key is absent.
 */
package com.obdetro.kavalansos.phoneDirectory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneEntry {

    /**
     * The city is both the group label and the text that the search matches against.
     */
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("landline1")
    private String landline1;
    @Expose
    @SerializedName("landline2")
    private String landline2;
    @Expose
    @SerializedName("mobile")
    private String mobile;

    public String getCity() {
        return city;
    }

    public String getLandline1() {
        return landline1;
    }

    public String getLandline2() {
        return landline2;
    }

    public String getMobile() {
        return mobile;
    }
}
