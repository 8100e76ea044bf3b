package com.obdetro.kavalansos.phoneDirectory;

public class PhoneEntry {

    /**
     * Fields start as null and have no setters here, so any getter may return null.
     */
    @c.c.c.x.a_2
    @c.c.c.x.c_2("city")
    private String city;
    @c.c.c.x.a_2
    @c.c.c.x.c_2("landline1")
    private String landline1;
    @c.c.c.x.a_2
    @c.c.c.x.c_2("landline2")
    private String landline2;
    @c.c.c.x.a_2
    @c.c.c.x.c_2("mobile")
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
