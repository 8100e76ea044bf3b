/*
 * Carries a station list reply: Gson fills "stationlist" into Station objects and "status" into a
 * string, and stations stays null when the reply has no list.
 */
package com.obdetro.kavalansos.myLocation.station;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StationListResponse {

    @SerializedName("stationlist")
    @Expose
    private List<Station> stations = null;
    @SerializedName("status")
    @Expose
    private String status;

    public List<Station> getStations() {
        return stations;
    }

    public String getStatus() {
        return status;
    }
}
