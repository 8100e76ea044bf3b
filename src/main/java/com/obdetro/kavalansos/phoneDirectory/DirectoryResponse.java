package com.obdetro.kavalansos.phoneDirectory;

import java.util.List;

/**
 * Holds the district phone directory.
 */
public class DirectoryResponse {
    /**
     * List of districts
     */
    @c.c.c.x.a_2
    @c.c.c.x.c_2("list")
    private List<PhoneEntry> list = null;

    /**
     * Returns null while list has not been set.
     */
    public List<PhoneEntry> getList() {
        return list;
    }
}
