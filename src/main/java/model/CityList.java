package model;

import java.util.List;

/**
 * The district list from the server: ids and names in the same order, the names led by the
 * "District" placeholder.
 */
public class CityList {

    private List<String> cityIds;
    private List<String> cityNames;

    public void setCityIds(List<String> cityIds) {
        this.cityIds = cityIds;
    }

    public List<String> getCityNames() {
        return cityNames;
    }

    public void setCityNames(List<String> cityNames) {
        this.cityNames = cityNames;
    }
}
