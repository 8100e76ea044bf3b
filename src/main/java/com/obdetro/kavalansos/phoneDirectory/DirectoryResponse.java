package com.obdetro.kavalansos.phoneDirectory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the district phone directory.
 */
public class DirectoryResponse {
    /**
     * List of districts
     */
    @Expose
    @SerializedName("list")
    private List<PhoneEntry> list = null;

    /**
     * Returns null while list has not been set.
     */
    public List<PhoneEntry> getList() {
        return list;
    }
}
