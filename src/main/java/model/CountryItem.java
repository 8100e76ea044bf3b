package model;

import android.graphics.drawable.Drawable;

/**
 * One row of the country list: name, ISD code (e.g. "+91"), ISO code (e.g. "IN") and flag.
 */
public class CountryItem {

    private String name;
    private String isdCode;
    private String isoCode;
    private Drawable flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public Drawable getFlag() {
        return flag;
    }

    public void setFlag(Drawable flag) {
        this.flag = flag;
    }
}
