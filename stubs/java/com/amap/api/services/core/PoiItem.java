// Stand-in for AMap search's PoiItem (com.amap.api.services.core): one place found by PoiSearch,
// its name (also its string form), address, city and position.
package com.amap.api.services.core;

/**
 * Has no getTitle, unlike AMap's PoiItem, so the title is read only through toString.
 */
public class PoiItem {

    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String cityName;

    public PoiItem(LatLonPoint point, String title, String snippet, String cityName) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    public String toString() {
        return title;
    }
}
