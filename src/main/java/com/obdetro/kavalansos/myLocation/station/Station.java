/*
 * Holds one station entry as Gson reads it from JSON, with each field bound to its own
 * "station..." key. Latitude and longitude stay strings, so callers must parse them before doing
 * any math.
 */
package com.obdetro.kavalansos.myLocation.station;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Station {

    @SerializedName("stationaddress")
    @Expose
    private String address;
    @SerializedName("stationlat")
    @Expose
    private String lat;
    @SerializedName("stationlng")
    @Expose
    private String lng;
    @SerializedName("stationname")
    @Expose
    private String name;
    @SerializedName("stationphoneno")
    @Expose
    private String phoneNo;

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Address is the only field this class lets callers change after parsing.
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
